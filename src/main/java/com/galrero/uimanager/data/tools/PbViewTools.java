package com.galrero.uimanager.data.tools;

import android.content.Context;

/**
 * View size helpers.
 */
public class PbViewTools {

    /** dp to pixels on the context's screen, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
