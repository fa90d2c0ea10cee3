package com.galrero.commutils.platModule;

/**
 * Filled by PbPlatMainController.queryModule: mModuleObj is the module registered under the
 * queried name, which the caller casts to that module's service interface.
 */
public class PbModuleObject {

    public Object mModuleObj;
}
