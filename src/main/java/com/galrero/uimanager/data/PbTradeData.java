package com.galrero.uimanager.data;

import android.text.TextUtils;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The data of one trade connection (cid): its login answer, its link and network state, and the
 * last answer of each query (委托, 成交, 资金, 持仓, 股东账户), which pushes keep up to date.
 * Connect states: 1707 failed (login again by hand), 1708 reconnecting, 1709 connected,
 * 1710 disconnected, 1711 not logged in; network states: 1705 up, 1706 down.
 */
public class PbTradeData {

    public int cid;
    public boolean mReconnected;
    public boolean mTradeLoginFlag;
    public String zjzh;
    public String session;
    public String last_trade_date;
    public String trade_date;
    public String mJYGT;
    public int mCurrentConnectState = 1711;
    public int mCurrentNetworkState = 1705;
    /** pause between the parts of a split order, in ms */
    public int m_wtIntervalTime;

    private final PbModuleObject mModuleObject;
    private String mKhmc;
    private int mZTMS;
    private int mReconnectTimes;
    private JSONObject mDRWT;
    private JSONObject mDRCJ;
    private JSONObject mMoney;
    private JSONObject mHoldStock;
    private JSONObject mGDZH;

    public PbTradeData(PbModuleObject moduleObject) {
        mModuleObject = moduleObject;
        m_wtIntervalTime = PbSTD.StringToInt(PbGlobalData.getInstance().readFromConfigCenter("trade", "wtIntervalTime"));
    }

    public void setKhmc(String khmc) {
        mKhmc = khmc;
    }

    public void setZTMS(int ztms) {
        mZTMS = ztms;
    }

    public int GetZTMS() {
        return mZTMS;
    }

    public JSONObject GetDRWT() {
        return mDRWT;
    }

    public JSONObject GetDRCJ() {
        return mDRCJ;
    }

    public JSONObject GetMoney() {
        return mMoney;
    }

    public JSONObject GetHoldStock() {
        return mHoldStock;
    }

    public void updateNetworkStatus(int state) {
        mCurrentNetworkState = state;
    }

    public void updateConnectStatus(int state) {
        mCurrentConnectState = state;
    }

    public int getReconnectTimes() {
        return mReconnectTimes;
    }

    void setReconnectTimes(int times) {
        mReconnectTimes = times;
    }

    /** Keeps a query's answer; a push's row replaces the row it updates or is added. */
    void onTradeData(int functionNO, JSONObject jData) {
        switch (functionNO) {
            case PbJYDefine.FUNC_GDZH: mGDZH = jData; break;
            case PbJYDefine.FUNC_MONEY: mMoney = jData; break;
            case PbJYDefine.FUNC_HOLDSTOCK: mHoldStock = jData; break;
            case PbJYDefine.FUNC_DRWT: mDRWT = jData; break;
            case PbJYDefine.FUNC_DRCJ: mDRCJ = jData; break;
            case PbJYDefine.PUSH_WT: mDRWT = merge(mDRWT, jData, "65"); break;
            case PbJYDefine.PUSH_CJ: mDRCJ = merge(mDRCJ, jData, null); break;
            default: break;
        }
    }

    private static JSONObject merge(JSONObject list, JSONObject push, String key) {
        if (list == null || !(list.get("data") instanceof JSONArray)) {
            list = new JSONObject();
            list.put("data", new JSONArray());
        }
        JSONArray rows = (JSONArray) list.get("data");
        JSONArray pushed = (JSONArray) push.get("data");
        for (int i = 0; pushed != null && i < pushed.size(); i++) {
            JSONObject row = (JSONObject) pushed.get(i);
            int at = -1;
            for (int j = 0; key != null && j < rows.size() && at < 0; j++) {
                if (TextUtils.equals(((JSONObject) rows.get(j)).getAsString(key), row.getAsString(key))) {
                    at = j;
                }
            }
            if (at >= 0) {
                rows.set(at, row);
            } else {
                rows.add(row);
            }
        }
        return list;
    }

    /** 股东账号 of a market (and of kind 119 when both name one) from the 股东账户 answer, or "". */
    public String GetGDZHFromMarket(String market, String kind) {
        JSONObject row = findGDZHRow(market, kind);
        return row == null ? "" : row.getAsString("52");
    }

    /** 席位号 of a market from the 股东账户 answer, or "". */
    public String GetXWHFromMarket(String market) {
        JSONObject row = findGDZHRow(market, null);
        return row == null || row.getAsString("161") == null ? "" : row.getAsString("161");
    }

    private JSONObject findGDZHRow(String market, String kind) {
        JSONArray rows = mGDZH == null ? null : (JSONArray) mGDZH.get("data");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = (JSONObject) rows.get(i);
            String rowKind = row.getAsString("119");
            if (TextUtils.equals(market, row.getAsString("54"))
                    && (TextUtils.isEmpty(kind) || TextUtils.isEmpty(rowKind) || kind.equals(rowKind))) {
                return row;
            }
        }
        return null;
    }

    /** The row's own 股东账号, else the current account's one for the market. */
    public static String getGDZH(String market, String kind, String gdzh) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return !TextUtils.isEmpty(gdzh) || tradeData == null ? gdzh : tradeData.GetGDZHFromMarket(market, kind);
    }

    /** The row's own 席位号, else the current account's one for the market. */
    public static String getXWH(String market, String xwh) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return !TextUtils.isEmpty(xwh) || tradeData == null ? xwh : tradeData.GetXWHFromMarket(market);
    }

    /** The quote market id of a trade market (configuration section tradeMarket), 0 when unknown. */
    public static int GetHQMarketFromTradeMarket(String market, String code) {
        return PbSTD.StringToInt(PbGlobalData.getInstance().readFromConfigCenter("tradeMarket", market));
    }

    /** Appends the quote market id and code of a trade contract; nothing when the market is unknown. */
    public static void GetHQMarketAndCodeFromTradeMarketAndCode(String market, String code,
                                                                StringBuffer hqMarket, StringBuffer hqCode) {
        int hqMarketId = GetHQMarketFromTradeMarket(market, code);
        if (hqMarketId != 0) {
            hqMarket.append(hqMarketId);
            hqCode.append(code);
        }
    }

    /**
     * Whether the trade market closes today's and yesterday's positions apart (平今/平昨): the
     * markets listed in tradeSupport/pingJinMarket of the shipped configuration.
     */
    public static boolean IsTradeMarketSupportPingJin(String market) {
        return PbGlobalData.getInstance().isListedInConfigCenter("tradeSupport", "pingJinMarket", market);
    }
}
