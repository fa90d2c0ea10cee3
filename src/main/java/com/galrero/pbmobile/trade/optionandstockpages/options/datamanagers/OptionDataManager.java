package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import android.os.Handler;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqModule.PbHQRequestService;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.Locale;

/**
 * The option positions page's data. Money and positions come from the trade module (their
 * answers go to the page set with setOwnerAndReceiver, and PbJYDataManager keeps them), last
 * prices from the quote module ("PbModuleHQ"); the floating gain of a position is
 * (last - average price) x quantity x CONTRACT_UNIT, negated for a short one.
 */
public class OptionDataManager {

    /** 合约单位: the units of the underlying in one option contract */
    private static final int CONTRACT_UNIT = 10000;

    private static OptionDataManager sInstance;

    /** the request ids of the last money and positions requests */
    public int requestMoney;
    public int requestPosition;

    private Handler mHandler;
    private int mOwner;
    private int mReceiver;

    public static synchronized OptionDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new OptionDataManager();
        }
        return sInstance;
    }

    public OptionDataManager setHandler(Handler handler) {
        mHandler = handler;
        return this;
    }

    public void setOwnerAndReceiver(int owner, int receiver) {
        mOwner = owner;
        mReceiver = receiver;
    }

    public void requestMoneyAndStock() {
        requestMoney = PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver);
        requestPosition = PbJYDataManager.getInstance().Request_HoldStock(-1, mOwner, mReceiver, null, null);
    }

    /** Asks the quote module to push the held contracts' quotes to the page; -1 without the module. */
    public int requestPositionHQPushData() {
        JSONArray contracts = new JSONArray();
        for (Object item : positions()) {
            JSONObject contract = new JSONObject();
            contract.put("MarketID", marketId((JSONObject) item));
            contract.put("ContractID", ((JSONObject) item).getAsString("63"));
            contracts.add(contract);
        }
        PbHQRequestService hq = PbHQStartQueryManager.hqModule();
        return hq == null ? -1 : hq.HQSubscribe(mOwner, mReceiver, contracts.toJSONString());
    }

    /**
     * The positions, each with its last price ("lastPrice") and floating gain ("floatingGain");
     * null while the account has no positions answer.
     */
    public JSONArray refreshPositionData() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null || tradeData.GetHoldStock() == null) {
            return null;
        }
        PbHQRequestService hq = PbHQStartQueryManager.hqModule();
        JSONArray rows = new JSONArray();
        for (Object item : positions()) {
            JSONObject row = new JSONObject((JSONObject) item);
            double last = hq == null ? 0 : hq.HQGetLastPrice(marketId(row), row.getAsString("63"));
            row.put("lastPrice", last > 0 ? String.format(Locale.US, "%.4f", last) : "--");
            row.put("floatingGain", last > 0 ? money(gain(row, last)) : "--");
            rows.add(row);
        }
        return rows;
    }

    /**
     * [0] the floating gain of the positions (rows of refreshPositionData) and, withTotal, [1] the
     * total money: the balance (money field 93) plus the positions' value at their last prices.
     */
    public String[] calFloatingGain(JSONArray positions, boolean withTotal) {
        double gain = 0;
        double value = 0;
        for (int i = 0; positions != null && i < positions.size(); i++) {
            JSONObject row = (JSONObject) positions.get(i);
            double last = PbSTD.StringToValue(row.getAsString("lastPrice"));
            if (last > 0) {
                gain += gain(row, last);
                value += sign(row) * last * PbSTD.StringToValue(row.getAsString("135")) * CONTRACT_UNIT;
            }
        }
        String total = null;
        if (withTotal) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            JSONObject money = tradeData == null ? null : tradeData.GetMoney();
            JSONArray rows = money == null ? null : (JSONArray) money.get("data");
            double balance = rows == null || rows.isEmpty() ? 0 : PbSTD.StringToValue(((JSONObject) rows.get(0)).getAsString("93"));
            total = money(balance + value);
        }
        return new String[]{money(gain), total};
    }

    private static JSONArray positions() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject hold = tradeData == null ? null : tradeData.GetHoldStock();
        Object rows = hold == null ? null : hold.get("data");
        return rows instanceof JSONArray ? (JSONArray) rows : new JSONArray();
    }

    private static short marketId(JSONObject row) {
        return (short) PbTradeData.GetHQMarketFromTradeMarket(row.getAsString("54"), row.getAsString("63"));
    }

    /** 1 for a long position (field 112 "0"), -1 for a short one */
    private static int sign(JSONObject row) {
        return "1".equals(row.getAsString("112")) ? -1 : 1;
    }

    private static double gain(JSONObject row, double last) {
        return sign(row) * (last - PbSTD.StringToValue(row.getAsString("136"))) * PbSTD.StringToValue(row.getAsString("135")) * CONTRACT_UNIT;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
