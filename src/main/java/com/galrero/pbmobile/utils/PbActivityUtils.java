package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

/**
 * Keeps screenshots and recordings away from the pages that show passwords and codes.
 */
public class PbActivityUtils {

    /** secure: the window's content is kept out of screenshots and off non-secure displays. */
    public static void screenSecureForActivity(Activity activity, boolean secure) {
        if (secure) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** The fragment's host window is made secure. */
    public static void screenSecureForFragment(Fragment fragment) {
        if (fragment.getActivity() != null) {
            screenSecureForActivity(fragment.getActivity(), true);
        }
    }
}
