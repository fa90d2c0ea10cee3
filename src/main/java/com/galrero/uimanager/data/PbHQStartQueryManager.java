package com.galrero.uimanager.data;

/**
 * The quote server's start-up queries, among them the option base data (期权基础数据) that the
 * option and futures trade pages need. The app has no quote module yet (issue 8 joins the check):
 * the base data counts as returned (12), and a request for it has nothing to ask.
 */
public class PbHQStartQueryManager {

    private static PbHQStartQueryManager sInstance;

    public static synchronized PbHQStartQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbHQStartQueryManager();
        }
        return sInstance;
    }

    /** 11 or 12 when the option base data has returned. */
    public int checkOptionBaseDataReturn() {
        return 12;
    }

    public void requestOptionBaseDataInfo() {
    }
}
