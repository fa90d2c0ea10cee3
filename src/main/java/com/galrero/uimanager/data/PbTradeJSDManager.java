package com.galrero.uimanager.data;

/**
 * The settlement statement (结算单) confirmation after a login. No code of the first commit says
 * what it shows, so no statement is shown and nothing is confirmed.
 */
public class PbTradeJSDManager {

    private static PbTradeJSDManager sInstance;

    public static synchronized PbTradeJSDManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbTradeJSDManager();
        }
        return sInstance;
    }

    /** status: the login answer's statement state (field 7027). */
    public void processSeperateJYSJD(int status) {
    }
}
