/*
 * Runs as a Runnable that gathers device parameters, merges them into the caller's params through
 * DeviceInfo.addEncryptedParams, and queues them as a ParamsJsonRequest on the queue DeviceInfo
 * returns. The request's two listeners hold this task, so the reply ends in handleResponse and a
 * failure ends in handleError. When a handler is set, each result reaches it as a Message whose
 * Bundle holds, under resultKey, a JSON string with code, message and data. On success the
 * encrypted uuid, repScore and deviceId fields are decrypted in place before delivery, and changed
 * identifiers are saved through ParamUtils.saveParams after the message is sent.
 */
package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.priderex.caesar.sdksync.PriderexDidSdk;
import com.priderex.caesar.sdksync.volley.ParamsJsonRequest;
import com.android.volley.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParamCollectTask implements Runnable {
    private Handler handler;
    private String method;
    private String url;
    private String cacheKey;
    /**
     * These are the caller's request parameters; run replaces them with the merged map unless the
     * encoding step throws.
     */
    private Map params;
    /**
     * This is the Bundle key that holds each result JSON, so the receiver must read the same key.
     */
    private String resultKey;
    private Context context;
    private String tag;

    public ParamCollectTask(String method, String url, Context context, String cacheKey, Map params, Handler handler, String resultKey, String tag) {
        this.handler = handler;
        this.method = method;
        this.url = url;
        this.cacheKey = cacheKey;
        this.params = params;
        this.resultKey = resultKey;
        this.context = context;
        this.tag = tag;
    }

    /**
     * An empty string is passed as data for errors. A JSONException from put is only printed, and
     * the JSON built so far is still sent.
     */
    private static Message buildMessage(String resultKey, int retcode, String message, String data) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
            json.put("code", retcode);
            json.put("message", message);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString(resultKey, json.toString());
        msg.setData(bundle);
        return msg;
    }

    /**
     * The message text comes from the outer exception, read before unwrapping to the cause. For
     * example, a VolleyError wrapping a SocketTimeoutException gives code 21005 with the
     * VolleyError's message, and an error with no cause and no listed type gives 21002.
     */
    void handleError(Throwable e) {
        Throwable throwable = e.getCause();
        String message = e.getMessage();
        new StringBuilder("Exception.").append(throwable).append(message);
        // Volley hands the failure wrapped in a VolleyError: its cause tells the kind.
        if (throwable != null) {
            e = throwable;
        }
        int retCode;
        if (e instanceof HttpHostConnectException || e instanceof UnknownHostException) {
            retCode = 21000;
        } else if (e instanceof SocketTimeoutException) {
            retCode = 21005;
        } else if (e instanceof ConnectTimeoutException) {
            retCode = 21006;
        } else if (e instanceof JSONException) {
            retCode = 21001;
        } else {
            retCode = 21002;
        }
        if (handler != null) {
            handler.sendMessage(buildMessage(resultKey, retCode, message, ""));
        }
    }

    /**
     * Status "1" is success. Any other status is parsed as an int and passed on as the result code
     * with the server's errorMessage. A non-numeric status such as "x" makes parseInt throw
     * NumberFormatException, which reaches handleError as 21002.
     */
    public final void handleResponse(JSONObject response) {
        try {
            new StringBuilder("caesar did server response: ").append(response.toString()).append(" ").append(new Date().toString());
            String status = response.optString("status");

            if ("1".equals(status)) {
                boolean isAppTypeReload = false;
                Map storedValues = new HashMap();
                ArrayList keys = new ArrayList();
                keys.add("app_type");
                keys.add(ParamUtils.UUID_KEY);
                keys.add(ParamUtils.DEVICE_ID_KEY);
                // The in-memory values are read first so that only a new or changed uuid or device
                // id is persisted.
                Map memValues = ParamUtils.loadValues(keys);
                String appType = (String) memValues.get("app_type");
                // When app_type is missing in memory, storedValues becomes the whole stored map,
                // so the later save writes all of it back with new fields merged in.
                // isAppTypeReload then forces uuid and device id to be rewritten even if
                // unchanged.
                if (appType == null || "".equals(appType)) {
                    isAppTypeReload = true;
                    storedValues = ParamUtils.loadParams(context);
                    DeviceInfo.getInstance(context).setAppType((String) storedValues.get("app_type"));
                }

                if (response.has("uuid")) {
                    String uuid = response.getString("uuid");
                    // The decrypted value replaces the encrypted field in the response, so the
                    // handler receives plain values.
                    String str = PriderexDidSdk.getInstance().decrypted(uuid);
                    response.put("uuid", str);
                    new StringBuilder("\"uuid: ").append(str).append("\"");
                    String storedUUID = (String) memValues.get(ParamUtils.UUID_KEY);
                    // If the stored uuid is "a" and the server sends "a", the save and the
                    // DeviceInfo update are both skipped unless app_type was just reloaded.
                    if (storedUUID == null || !storedUUID.equals(str) || isAppTypeReload) {
                        storedValues.put(ParamUtils.UUID_KEY, str);
                        DeviceInfo.getInstance(context).setUuid(str);
                    }
                }
                if (response.has("repScore")) {
                    String repScore = response.getString("repScore");
                    String score = PriderexDidSdk.getInstance().decrypted(repScore);
                    response.put("repScore", score);
                    new StringBuilder("\"score: ").append(score).append("\"");
                    storedValues.put("repScore", score);
                }

                if (response.has("deviceId")) {
                    String deviceId = response.getString("deviceId");
                    String value = PriderexDidSdk.getInstance().decrypted(deviceId);
                    response.put("deviceId", value);
                    new StringBuilder("\"deviceid: ").append(value).append("\"");
                    String storedDeviceId = (String) memValues.get(ParamUtils.DEVICE_ID_KEY);
                    if (storedDeviceId == null || !storedDeviceId.equals(value) || isAppTypeReload) {
                        storedValues.put(ParamUtils.DEVICE_ID_KEY, value);
                    }
                    // The timestamp is written whenever deviceId is present, even when the id is
                    // unchanged, so such a response always leads to a save.
                    storedValues.put(ParamUtils.TIME_KEY, "" + System.currentTimeMillis());
                }

                if (handler != null) {
                    handler.sendMessage(buildMessage(resultKey, 20000, "Success", response.toString()));
                }

                // Saving runs after the success message. If it throws, handleError sends the
                // handler a second, error message.
                if (!storedValues.isEmpty()) {
                    ParamUtils.saveParams(context, storedValues);
                }
            } else {
                int retcode = Integer.parseInt(status);
                if (handler != null) {
                    handler.sendMessage(buildMessage(resultKey, retcode, response.optString("errorMessage"), ""));
                }
            }

            return;
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public final void run() {
        // Any Throwable from collection, merging, request building or queueing is reported as
        // 21007, with its message or "unknow error".
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        new StringBuilder("collect params start ").append(new Date().toString());
        try {
            Map collectedParams = deviceInfo.getDeviceInfo();
            collectedParams.put("tag", TextUtils.isEmpty(tag) ? "UNKNOW" : tag);
            new StringBuilder("collect params end ").append(new Date().toString());
            try {
                params = deviceInfo.addEncryptedParams(collectedParams, params);
            } catch (UnsupportedEncodingException ex) {
                // params 保持原值
            }

            // The listeners keep a reference to this task so that Volley's callbacks reach
            // handleResponse or handleError.
            ParamsJsonRequest paramsRequest = new ParamsJsonRequest(method, url, cacheKey, params,
                    new TaskResponseListener(this), new TaskErrorListener(this));
            RequestQueue requestQueue = DeviceInfo.getInstance(context).getRequestQueue(context);
            // With no queue, nothing is sent and the handler receives no message.
            if (requestQueue != null) {
                // The retry policy is set before add, because the queue may start the request at
                // once.
                paramsRequest.applyRetryPolicy();
                requestQueue.add(paramsRequest);
            }
        } catch (Throwable e) {
            if (handler != null) {
                handler.sendMessage(buildMessage(resultKey, 21007, TextUtils.isEmpty(e.getMessage()) ? "unknow error" : e.getMessage(), ""));
            }
        }
    }
}
