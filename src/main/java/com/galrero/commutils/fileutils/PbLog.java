package com.galrero.commutils.fileutils;

import android.util.Log;

/**
 * The app's log: every line goes to the Android log under the given tag.
 */
public class PbLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String msg) {
        Log.d("PbLog", msg);
    }
}
