package com.galrero.platform;

import com.galrero.commutils.platModule.PbModuleObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The module registry: the Application registers each module under its name ("PbModuleTrade",
 * "PbModuleYTZ", ...) and the pages look it up with queryModule.
 */
public class PbPlatMainController {

    private static PbPlatMainController sInstance;

    private final Map<String, Object> mModules = new HashMap<>();

    public static synchronized PbPlatMainController getInstance() {
        if (sInstance == null) {
            sInstance = new PbPlatMainController();
        }
        return sInstance;
    }

    public void registerModule(String name, Object module) {
        mModules.put(name, module);
    }

    /**
     * Puts the module registered under name into moduleObject.mModuleObj (null when none is).
     */
    public void queryModule(String name, int param, PbModuleObject moduleObject) {
        moduleObject.mModuleObj = mModules.get(name);
    }
}
