package com.galrero.uimanager.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.strbuf.PbSTD;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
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

    /** The certify server's login: its token and user id (see setCloudCertifyTokenInfo). */
    private String mCloudCertifyToken = "";
    private long mCloudCertifyUserId;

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
     * Whether value is one of the comma-separated entries of key in section of the shipped
     * configuration.
     */
    public boolean isListedInConfigCenter(String section, String key, String value) {
        return Arrays.asList(readFromConfigCenter(section, key).split(",")).contains(value);
    }

    /**
     * Whether the app trades the login type (e.g. "6" stock options, "8" futures): the types
     * listed in tradeSupport/tradeType of the shipped configuration.
     */
    public boolean isTradeSupport(String tradeType) {
        return isListedInConfigCenter("tradeSupport", "tradeType", tradeType);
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
        return isListedInConfigCenter("tradeSupport", key, String.valueOf(marketId))
                || isListedInConfigCenter("tradeSupport", key, marketId + ":" + groupFlag);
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

    // ---- cloud trade (configuration section "cloudTrade") and the app user's certify login ----

    /** The cloud-trade server, which keeps the bound trade accounts and their condition orders; "" when none. */
    public String getCloudTradeUrl() {
        return readFromConfigCenter("cloudTrade", "tradeUrl");
    }

    /** The certify server, which logs the app's user in and is told of the accounts bound. */
    public String getCloudCertifyRootUrl() {
        return readFromConfigCenter("cloudTrade", "certifyUrl");
    }

    /** The certify server's login (registering a user it doesn't know yet). */
    public String getCloudCertifyURL() {
        return getCloudCertifyRootUrl() + "/register";
    }

    /** The broker's organisation code. */
    public String getJGID() {
        return readFromConfigCenter("cloudTrade", "jgid");
    }

    public String getPoboNumber() {
        return readFromConfigCenter("cloudTrade", "poboNumber");
    }

    /** Keeps the token and user id of the certify server's loginUser answer. */
    public void setCloudCertifyTokenInfo(JSONObject loginUser) {
        String token = loginUser.getAsString("token");
        Number userId = loginUser.getAsNumber("userId");
        mCloudCertifyToken = token == null ? "" : token;
        mCloudCertifyUserId = userId == null ? 0 : userId.longValue();
    }

    public String getCloudCertifyToken() {
        return mCloudCertifyToken;
    }

    public long getCloudCertifyUserId() {
        return mCloudCertifyUserId;
    }

    // the app user's saved login to the certify server (preferences file "PbRegisterInfo")

    public String getLoginName() {
        return PbPreferenceEngine.getInstance().getString("PbRegisterInfo", "loginName", "");
    }

    public String getLoginPwd() {
        return PbPreferenceEngine.getInstance().getString("PbRegisterInfo", "loginPwd", "");
    }

    public int getLoginType() {
        return PbPreferenceEngine.getInstance().getInt("PbRegisterInfo", "loginType", 0);
    }

    /** The saved password is a token the server gave (rtoken). */
    public boolean getLoginPwdRtoken() {
        return PbPreferenceEngine.getInstance().getBoolean("PbRegisterInfo", "loginPwdRtoken", false);
    }

    /** The saved password is stored encrypted (securePwd). */
    public boolean getLoginPwdSecure() {
        return PbPreferenceEngine.getInstance().getBoolean("PbRegisterInfo", "loginPwdSecure", false);
    }

    public String getAppVersion() {
        try {
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The device's first IPv4 address that is not the loopback, "" when it has none. */
    public String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAndroidInfo() {
        return "Android " + Build.VERSION.RELEASE + " " + Build.MODEL;
    }
}
