package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.app.Activity;

public class ExpandingUtils {

    /** The page's screen as an expanding list layout, or null when it is none. */
    public static IExpandingListLayout getParentDelegate(Activity activity) {
        return activity instanceof IExpandingListLayout ? (IExpandingListLayout) activity : null;
    }
}
