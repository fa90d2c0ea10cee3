package com.galrero.uimanager.data.fingerprint;

import android.app.Activity;
import android.os.Handler;

/**
 * Fingerprint verification for fingerprint login; the result goes to the UI handler as message
 * 6667 (arg1 2: the fingerprint matched). Not written yet (issue 8): for now fingerprint login is
 * not offered (canFingerprintAuthentication is 0), so no verification starts.
 */
public class PbFingerPrintManager {

    private static PbFingerPrintManager sInstance;

    private Handler mUIHandler;
    private Activity mActivity;

    public static synchronized PbFingerPrintManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbFingerPrintManager();
        }
        return sInstance;
    }

    public void setUIHandler(Handler handler, Activity activity) {
        mUIHandler = handler;
        mActivity = activity;
    }

    /** 1 when fingerprint verification can be used. */
    public int canFingerprintAuthentication() {
        return 0;
    }

    public void startFingerprintAuthentication(String title, String hint) {
    }
}
