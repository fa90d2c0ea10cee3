package com.galrero.pbmobile.ytz;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbPlatMainController;

/**
 * Talks to the push ("YTZ") server through the module "PbModuleYTZ". The module answers each
 * request with a reply (what 1000) to the page that is the request's receiver.
 */
public class PbYTZDataPushManager {

    /** The push module's requests; each returns the request number. */
    public interface PbYTZRequestService {
        /** Tells the server the ring of an alert kind (type) by name, "" for none. */
        int sendRingType(int owner, int receiver, int type, String name);
    }

    private static PbYTZDataPushManager sInstance;

    public static synchronized PbYTZDataPushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbYTZDataPushManager();
        }
        return sInstance;
    }

    public int sendRingTypeToServer(int owner, int receiver, int type, String name) {
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleYTZ", 0, module);
        return ((PbYTZRequestService) module.mModuleObj).sendRingType(owner, receiver, type, name);
    }
}
