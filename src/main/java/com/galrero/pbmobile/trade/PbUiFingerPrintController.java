package com.galrero.pbmobile.trade;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * The trade accounts bound to fingerprint login: a bound account keeps the password token its
 * login gave (field 2062), saved under the account's key, and a fingerprint login sends that
 * token in place of the password.
 */
public class PbUiFingerPrintController {

    private static final String FILE = "tradeFingerPrint";

    private static PbUiFingerPrintController sInstance;

    public static synchronized PbUiFingerPrintController getInstance() {
        if (sInstance == null) {
            sInstance = new PbUiFingerPrintController();
        }
        return sInstance;
    }

    public boolean hasBind(String accountKey) {
        return !TextUtils.isEmpty(getPasswordTokenFromLocal(accountKey));
    }

    public void savePasswordTokenToLocal(String accountKey, String token) {
        PbPreferenceEngine.getInstance().saveString(FILE, accountKey, token);
    }

    public String getPasswordTokenFromLocal(String accountKey) {
        return PbPreferenceEngine.getInstance().getString(FILE, accountKey, "");
    }

    public void unBindFingerPrint(String accountKey) {
        PbPreferenceEngine.getInstance().saveString(FILE, accountKey, "");
    }
}
