package com.galrero.uimanager.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.strbuf.PbSTD;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's global data: the application context and the settings every page reads.
 */
public class PbGlobalData {

    private static PbGlobalData sInstance;

    private Context mContext;

    /** The shipped configuration, assets/conf/PbConfigCenter.json: sections of key-value pairs. */
    private JSONObject mConfigCenter = new JSONObject();

    private PbCodeInfo mCurrentOption;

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

    // ---- trade settings (configuration section "trade", risk book in "futureTrade") ----

    /** Seconds a trade page waits for the answer to an order or cancel. */
    public int getWtTimeout() {
        return PbSTD.StringToInt(readFromConfigCenter("trade", "wtTimeout"));
    }

    /** Seconds the change-price (cancel, then order again) step waits for its answers. */
    public int getGaijiaTimeout() {
        return PbSTD.StringToInt(readFromConfigCenter("trade", "gaijiaTimeout"));
    }

    /** The login types this app trades, in the order it offers them. */
    public String[] getJYSupportTypeArray() {
        return readFromConfigCenter("tradeSupport", "tradeType").split(",");
    }

    /** How the risk book shows before a login: "" or "0" not at all, "1" in the app, "2" as a web page. */
    public String getTradeRiskBookType() {
        return readFromConfigCenter("futureTrade", "tradeRiskBookType");
    }

    public String getTradeRiskBookUrl() {
        return readFromConfigCenter("futureTrade", "tradeRiskBookUrl");
    }

    public boolean needLocationAlert() {
        return "1".equals(readFromConfigCenter("trade", "locationAlert"));
    }

    public String getLocationAlertMsg() {
        return readFromConfigCenter("trade", "locationAlertMsg");
    }

    /** The asset path of a shipped configuration file, e.g. conf/PbCommConfig.ini. */
    public String getPbresConfPathWithFileName(String fileName) {
        return "conf/" + fileName;
    }

    /** The trade settings file, conf/PbTradeCfg.ini (e.g. login/tradeRiskBookTitle, the risk book's title). */
    public PbIniFile getTradeCfgIni() {
        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(mContext, getPbresConfPathWithFileName("PbTradeCfg.ini"));
        return ini;
    }

    /** The option contract the trade pages work on. */
    public void setCurrentOption(PbCodeInfo option) {
        mCurrentOption = option;
    }

    /** The phone's own number, "" when it can't be read. */
    public String getPhoneNum() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || mContext.checkSelfPermission("android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The device information a login carries: the non-empty entries of devices and the phone number (281). */
    public String getDeviceJsonInfo(String loginType, String phone, HashMap devices) {
        JSONObject info = new JSONObject();
        for (Object entry : devices.entrySet()) {
            Object value = ((Map.Entry) entry).getValue();
            if (value != null && !value.toString().isEmpty()) {
                info.put(String.valueOf(((Map.Entry) entry).getKey()), value.toString());
            }
        }
        if (!TextUtils.isEmpty(phone)) {
            info.put("281", phone);
        }
        return info.toJSONString();
    }
}
