package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager.BasicUserInfo;

import net.minidev.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cloud-trade server's calls. Each builder is a request to the setting cloudTrade/tradeUrl plus
 * a path, with the certify login's uid and token in its query (the server answers code "401" to
 * a token it did not issue); null when the setting is empty. Bodies are JSON. The server keeps:
 * /registration (the user; answers its RSA publicKey), /bindings[/bindID] (the user's bound trade
 * accounts with their password, encrypted under that key) and /conditions[/id[/status]] (the
 * condition orders: type "1" line trades of a binding, "2" stop-loss/take-profit orders, "3" alerts,
 * ...; status "a" while undone).
 */
public class CloudTradeInterface {

    private static BaseHttpBuilder builder(String path, String... query) {
        String root = PbGlobalData.getInstance().getCloudTradeUrl();
        if (TextUtils.isEmpty(root)) return null;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("uid", PbGlobalData.getInstance().getCloudCertifyUserId());
        params.put("token", PbGlobalData.getInstance().getCloudCertifyToken());
        for (int i = 0; i < query.length; i += 2) {
            if (query[i + 1] != null) params.put(query[i], query[i + 1]);
        }
        return PbHttpUtils.getHttpConn(root + path, params);
    }

    private static String json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json.toJSONString();
    }

    public static BaseHttpBuilder postRegistration() {
        return builder("/registration");
    }

    public static String getRegistrationParam() {
        PbGlobalData data = PbGlobalData.getInstance();
        return json("orgCode", data.getJGID(), "loginName", data.getLoginName(), "os", data.getAndroidInfo(),
                "version", data.getAppVersion());
    }

    public static BaseHttpBuilder getBindingQuery(BasicUserInfo user) {
        return getBindingQuery(user.tradeAccount, user.loginType);
    }

    public static BaseHttpBuilder getBindingQuery(String account, String loginType) {
        return builder("/bindings", "account", account, "loginType", loginType);
    }

    public static BaseHttpBuilder postBinding() {
        return builder("/bindings");
    }

    public static String getBindingParam(BasicUserInfo user) {
        return json("loginType", user.loginType, "account", user.tradeAccount, "type", user.type, "pwd", user.pwd,
                "seatNumber", user.seatNumber, "orgCode", user.orgCode);
    }

    public static BaseHttpBuilder putBindingModification(String bindId) {
        return builder("/bindings/" + bindId);
    }

    public static String getBindingModificationParam(BasicUserInfo user) {
        return json("pwd", user.pwd);
    }

    public static BaseHttpBuilder deleteBinding(String bindId) {
        return builder("/bindings/" + bindId);
    }

    /** The undone condition orders of a type, of one binding (bindId) or all. */
    public static BaseHttpBuilder getAllUnDoneList(String type, String bindId) {
        return builder("/conditions", "type", type, "status", "a", "bindID", bindId);
    }

    public static BaseHttpBuilder getContractUnDoneList(String type, String status, String bindId, String pbCode) {
        return builder("/conditions", "type", type, "status", status, "bindID", bindId, "pbCode", pbCode);
    }

    public static BaseHttpBuilder postNewCondition() {
        return builder("/conditions");
    }

    /** A line trade (type "1") of the current binding. */
    public static String getNewConditionParam(String stockCode, String marketID, String triggerPrice, String transCount) {
        return json("type", "1", "bindID", PbBindAccountManager.getInstance().getCurrentBindId(),
                "conditionValue", conditionValue(stockCode, marketID, triggerPrice, transCount, null));
    }

    public static BaseHttpBuilder putReviseCondition(String id) {
        return builder("/conditions/" + id);
    }

    public static String getReviseConditionParam(String stockCode, String marketID, String triggerPrice, String transCount, String isBuy) {
        return json("conditionValue", conditionValue(stockCode, marketID, triggerPrice, transCount, isBuy));
    }

    public static BaseHttpBuilder startCondition(String id) {
        return builder("/conditions/" + id + "/status");
    }

    public static String postConditonStatus(String status) {
        return json("status", status);
    }

    /** What a condition order holds, as JSON text; its "Stock" ({MarketID, PBCode}) is JSON text too. */
    private static String conditionValue(String stockCode, String marketID, String triggerPrice, String transCount, String isBuy) {
        JSONObject value = new JSONObject();
        value.put("Stock", json("MarketID", marketID, "PBCode", stockCode));
        value.put("TriggerPrice", triggerPrice);
        value.put("Count", transCount);
        if (isBuy != null) value.put("IsBuy", isBuy);
        return value.toJSONString();
    }
}
