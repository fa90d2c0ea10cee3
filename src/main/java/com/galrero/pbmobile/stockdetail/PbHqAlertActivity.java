package com.galrero.pbmobile.stockdetail;

import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

/**
 * 预警: the contracts with cloud alerts not yet triggered, one row each (its code).
 */
public class PbHqAlertActivity extends PbCloudListActivity {

    @Override
    protected void query(PbBindAccountManager manager) {
        manager.queryUnTriggerAlert(this);
    }

    @Override
    protected String rowText(Object entry) {
        return ((PbCodeInfo) entry).ContractID;
    }
}
