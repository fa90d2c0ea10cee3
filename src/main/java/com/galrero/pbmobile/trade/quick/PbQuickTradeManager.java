package com.galrero.pbmobile.trade.quick;

import com.galrero.commutils.fileutils.PbLog;

/**
 * The quick-trade (闪电下单) window's account: a quick login through PbTradeLoginActivity hands the
 * logged-in account here.
 */
public class PbQuickTradeManager {

    private static PbQuickTradeManager sInstance;

    private String mAccountId;

    public static synchronized PbQuickTradeManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbQuickTradeManager();
        }
        return sInstance;
    }

    /** The quick-trade window now trades for acctId, just logged in. */
    public void loginSuccess(String acctId) {
        mAccountId = acctId;
        PbLog.d("PbQuickTradeManager", "quick trade account: " + acctId);
    }
}
