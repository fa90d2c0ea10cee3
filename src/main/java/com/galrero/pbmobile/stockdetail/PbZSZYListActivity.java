package com.galrero.pbmobile.stockdetail;

import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 止损止盈: the open cloud stop-loss / take-profit orders (type "2") of the bound account, one row
 * each (the code of its contract).
 */
public class PbZSZYListActivity extends PbCloudListActivity {

    @Override
    protected void query(PbBindAccountManager manager) {
        manager.queryUnDoneZSZY(this, "2");
    }

    @Override
    protected String rowText(Object entry) {
        JSONObject value = (JSONObject) JSONValue.parse(((JSONObject) entry).getAsString("conditionValue"));
        return ((JSONObject) JSONValue.parse(value.getAsString("Stock"))).getAsString("PBCode");
    }
}
