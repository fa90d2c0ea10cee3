package com.galrero.pbmobile.stockdetail;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import net.minidev.json.JSONObject;

/**
 * 条件单: the cloud condition orders (line trades) of the contract in the intent not yet
 * triggered, one row each: direction (when the order has one), trigger price and count.
 */
public class PbConditionTradeListActivity extends PbCloudListActivity {

    @Override
    protected void query(PbBindAccountManager manager) {
        manager.queryUnTriggeredTJD(this, getIntent().getStringExtra(PbMarketDetailActivity.EXTRA_CONTRACT_ID));
    }

    @Override
    protected String rowText(Object entry) {
        JSONObject lineTrade = (JSONObject) entry;
        String isBuy = lineTrade.getAsString("IsBuy");
        return getString(R.string.IDS_Condition_Row, isBuy == null ? "" : getString("1".equals(isBuy) ? R.string.IDS_Buy : R.string.IDS_Sell),
                lineTrade.getAsString("TriggerPrice"), lineTrade.getAsString("Count")).trim();
    }
}
