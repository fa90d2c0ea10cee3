package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;

/**
 * Today's orders of the current trade account, as PbJYDataManager keeps them (the last answer,
 * kept up to date by the order pushes).
 */
public class EntrustDataManager {

    private static EntrustDataManager sInstance;

    public static synchronized EntrustDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new EntrustDataManager();
        }
        return sInstance;
    }

    /** A copy of the order rows, or null when the account has none yet. */
    public JSONArray updateEntrustData() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return DealDataManager.rows(tradeData == null ? null : tradeData.GetDRWT());
    }
}
