package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Today's deals of the current trade account, as PbJYDataManager keeps them (the last answer,
 * kept up to date by the deal pushes).
 */
public class DealDataManager {

    private static DealDataManager sInstance;

    public static synchronized DealDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new DealDataManager();
        }
        return sInstance;
    }

    /** A copy of the deal rows, or null when the account has none yet. */
    public JSONArray updateDealListData() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return rows(tradeData == null ? null : tradeData.GetDRCJ());
    }

    static JSONArray rows(JSONObject answer) {
        Object data = answer == null ? null : answer.get("data");
        if (!(data instanceof JSONArray)) {
            return null;
        }
        JSONArray rows = new JSONArray();
        rows.addAll((JSONArray) data);
        return rows;
    }
}
