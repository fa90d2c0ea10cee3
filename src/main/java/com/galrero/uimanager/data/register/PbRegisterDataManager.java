package com.galrero.uimanager.data.register;

import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * The app user's state with the certify server: logged in or a visitor, and the token it gave.
 */
public class PbRegisterDataManager {
    private static PbRegisterDataManager sInstance;
    private boolean mLogin;

    public static synchronized PbRegisterDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbRegisterDataManager();
        }
        return sInstance;
    }

    public void setLogin(boolean login) {
        mLogin = login;
    }

    /** A visitor (not logged in) that no certify login or registration gave a token either. */
    public boolean isVisitorWithoutToken() {
        return !mLogin && TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken());
    }
}
