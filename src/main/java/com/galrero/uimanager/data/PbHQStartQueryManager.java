package com.galrero.uimanager.data;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqModule.PbHQRequestService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The quote server's start-up queries, among them the option base data (期权基础数据) that the
 * option and futures trade pages need. The app asks for it when it starts; the trade login page
 * waits for it when it had not come, so the answer goes to that page.
 */
public class PbHQStartQueryManager {

    private static PbHQStartQueryManager sInstance;

    public static synchronized PbHQStartQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbHQStartQueryManager();
        }
        return sInstance;
    }

    /** The quote module ("PbModuleHQ"). */
    public static PbHQRequestService hqModule() {
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, module);
        return (PbHQRequestService) module.mModuleObj;
    }

    /** 11 or 12 when the option base data has returned. */
    public int checkOptionBaseDataReturn() {
        return hqModule().HQGetOptionBaseDataState();
    }

    public void requestOptionBaseDataInfo() {
        hqModule().HQRequestOptionBaseData(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, PbUIPageDef.PBPAGE_ID_TRADE_LOGIN);
    }
}
