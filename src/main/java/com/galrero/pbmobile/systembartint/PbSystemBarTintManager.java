package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.content.res.Resources;

/**
 * The system bars of a page.
 */
public class PbSystemBarTintManager {

    /** The sizes of the system bars of an activity's window. */
    public static class SystemBarConfig {

        private final int mStatusBarHeight;

        /** translucentStatusBar, traslucentNavBar: whether the page draws under the bars (the sizes are the same). */
        public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean traslucentNavBar) {
            Resources res = activity.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }
    }
}
