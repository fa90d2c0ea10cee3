package com.galrero.pbmobile.register;

import com.galrero.uimanager.data.register.PbRegisterDataManager;

/**
 * The app user's login to the certify server.
 */
public class PbRegisterManager {
    private static PbRegisterManager sInstance;

    public static synchronized PbRegisterManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbRegisterManager();
        }
        return sInstance;
    }

    /** Records the user as logged in (true) or not; PbGlobalData.setCloudCertifyTokenInfo keeps the login's token. */
    public void doLogin(boolean login) {
        PbRegisterDataManager.getInstance().setLogin(login);
    }
}
