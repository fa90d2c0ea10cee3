/*
 * Writes debug-level log lines under the fixed tag AllInOne.
 */
package com.peltaren.lib.allinone.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "AllInOne";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
