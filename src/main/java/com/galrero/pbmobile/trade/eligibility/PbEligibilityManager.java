package com.galrero.pbmobile.trade.eligibility;

/**
 * The investor eligibility (适当性) check after a stock or option login. Not written yet (issue 8):
 * for now there is nothing to check, and a login goes on as it is.
 */
public class PbEligibilityManager {

    private static PbEligibilityManager sInstance;

    public static synchronized PbEligibilityManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbEligibilityManager();
        }
        return sInstance;
    }

    /** Starts the check for the account logged in on connection cid (nothing to check yet). */
    public void startProcessEligibility(int cid) {
    }
}
