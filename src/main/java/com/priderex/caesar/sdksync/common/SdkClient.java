package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起一次 DID 请求，并把结果交给 ObtainCallback
 */
public final class SdkClient {
    /**
     * DID 服务地址，PriderexBaseContext 的 didServerUrl 不为空时以其为准
     */
    public static String didServerUrl = "https://pws.priderex.com.cn/did";
    private static final String RESULT_KEY = "result";
    private static ObtainCallback obtainCallback;
    private static final Handler handler = new Handler(Looper.getMainLooper(), SdkClient::handleResult);

    private SdkClient() {
    }

    /**
     * Forgets the collected device info and the previous request's callback.
     */
    public static void reset() {
        DeviceInfo.instance = null;
        obtainCallback = null;
    }

    /**
     * Collects the device info on a worker thread and posts it with appId and appKey to
     * didServerUrl; the result arrives on the main thread.
     */
    public static void init(String appId, String appKey, String tag, Context context, ObtainCallback callback) {
        obtainCallback = callback;
        Map params = new HashMap();
        params.put("appId", appId);
        params.put("appKey", appKey);
        DeviceInfo.requesting = true;
        new Thread(new ParamCollectTask("POST", didServerUrl, context.getApplicationContext(), didServerUrl,
                params, handler, RESULT_KEY, tag)).start();
    }

    /**
     * The task's result is {"code", "message", "data"}; code 20000 carries the server's reply
     * as data.
     */
    private static boolean handleResult(Message msg) {
        // The request is over, however it ended: getDeviceId may run again.
        DeviceInfo.requesting = false;
        ObtainCallback callback = obtainCallback;
        if (callback == null) {
            return true;
        }
        try {
            JSONObject result = new JSONObject(msg.getData().getString(RESULT_KEY));
            int code = result.getInt("code");
            if (code == 20000) {
                JSONObject data = new JSONObject(result.getString("data"));
                callback.obtainSucceed(data.optString("deviceId"), data.optString("repScore"), result.optString("message"));
            } else {
                callback.obtainFailed(code, result.optString("message"));
            }
        } catch (JSONException e) {
            callback.obtainFailed(21001, e.getMessage());
        }
        return true;
    }
}
