package com.galrero.uimanager.data;

import android.content.Context;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * The app's global data: the application context and the settings every page reads.
 */
public class PbGlobalData {

    private static PbGlobalData sInstance;

    private Context mContext;

    /** The shipped configuration, assets/conf/PbConfigCenter.json: sections of key-value pairs. */
    private JSONObject mConfigCenter = new JSONObject();

    public static synchronized PbGlobalData getInstance() {
        if (sInstance == null) {
            sInstance = new PbGlobalData();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void loadConfigCenter() {
        try (Reader reader = new InputStreamReader(mContext.getAssets().open("conf/PbConfigCenter.json"), "UTF-8")) {
            mConfigCenter = (JSONObject) JSONValue.parse(reader);
        } catch (IOException e) {
            throw new IllegalStateException("conf/PbConfigCenter.json", e);
        }
    }

    /**
     * The value of key in section of the shipped configuration, "" when it has none.
     */
    public String readFromConfigCenter(String section, String key) {
        Object values = mConfigCenter.get(section);
        String value = values instanceof JSONObject ? ((JSONObject) values).getAsString(key) : null;
        return value == null ? "" : value;
    }

    /**
     * Whether the app trades the login type (e.g. "6" stock options, "8" futures): the types
     * listed in tradeSupport/tradeType of the shipped configuration.
     */
    public boolean isTradeSupport(String tradeType) {
        return Arrays.asList(readFromConfigCenter("tradeSupport", "tradeType").split(",")).contains(tradeType);
    }

    /**
     * Whether alerts (预警) are offered for contracts of the market and group: listed in
     * tradeSupport/alertMarket.
     */
    public boolean checkAlertTradeSupport(short marketId, int groupFlag) {
        return isMarketListed("alertMarket", marketId, groupFlag);
    }

    /**
     * Whether cloud condition orders and stop-loss orders are offered for contracts of the market
     * and group: listed in tradeSupport/cloudTradeMarket.
     */
    public boolean checkCloudTradeSupport(short marketId, int groupFlag) {
        return isMarketListed("cloudTradeMarket", marketId, groupFlag);
    }

    /** An entry of the list is a market id (all its groups) or "market id:group flag". */
    private boolean isMarketListed(String key, short marketId, int groupFlag) {
        List<String> markets = Arrays.asList(readFromConfigCenter("tradeSupport", key).split(","));
        return markets.contains(String.valueOf(marketId)) || markets.contains(marketId + ":" + groupFlag);
    }
}
