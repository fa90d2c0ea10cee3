/*
 * Drives the server-side name/ID auth transaction. After startAuth(true), startAuthProcess queues
 * registerTransaction on the shared executor. That method AES-encrypts a request, signs it, posts
 * it to the register endpoint and decrypts the reply to get a token, then gives the SDK that token
 * and a callback and starts it. On success, the callback queues queryTransaction, which signs and
 * posts the token to the query endpoint, decrypts the result and passes the JSON to
 * sendOcrDataToH5. Most failure branches send an error message to the same Handler. token,
 * signature and lastRequestTime are rewritten by both steps, which run one after another on the
 * single worker thread.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import com.priderex.face.Config;
import com.galrero.uimanager.data.ocrsdk.AESUtil;
import com.galrero.uimanager.data.ocrsdk.BaseOCRManager;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.ocrsdk.callbacks.OnIDAuth;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexManager extends BaseOCRManager {

    private static final String LOG_TAG = "PrideRexDebug";
    private PriderexAuthSDK authSdk;
    private String token;
    private String signature;
    private long lastRequestTime;
    private OnIDAuth idAuthCallback;

    public PrideRexManager(Handler handler, Activity activity) {
        super(activity, handler);
        // Reading this field runs PrideRexBase's static setup if it hasn't run yet. The copy is
        // null when that setup stopped before creating the SDK.
        authSdk = PrideRexBase.sdk;
    }

    /**
     * Queues work on the same single-thread executor as post. The SDK callback uses this so the
     * query's blocking httpPost runs on the worker thread, where checkThread allows it.
     */
    static void postTask(Runnable task) {
        post(task);
    }

    @Override
    public void startLiveTest() {
    }

    @Override
    public void startAuthProcess() {
        // Does nothing unless startAuth(true) set the shared flag. startAuth() with no argument
        // clears the flag, so nothing is queued.
        if (isLiveTestRequested) {
            post(this::registerTransaction);
        }
    }

    private void registerTransaction() {
        // One timestamp goes both into the signed header map and, through httpPost, into the
        // x-hmac-auth-date header.
        lastRequestTime = System.currentTimeMillis();
        //Create and populate header data
        JSONObject transactionParams = new JSONObject();
        Map<String, String> headers = new HashMap<>();
        transactionParams.put("txntype", "NAME_ID");
        headers.put("x-hmac-auth-date", lastRequestTime + "");
        String encryptString = AESUtil.getEncryptString(transactionParams.toJSONString());
        // Here encryption failure returns without notifying the handler, so the caller gets no
        // message at all.
        if (TextUtils.isEmpty(encryptString)) {
            return;
        }

        JSONObject data = new JSONObject();
        data.put("data", encryptString);
        headers.put("data", data.toJSONString());

        //Generate Signature
        signature = SDKUtil.getAuthSignature(headers, Const.APPKEY);
        //post start request
        String authURL = SDKConfig.BASE_URL + "/api/txn/register";
        // The body is the same {"data": ciphertext} JSON that was signed above. The URL base comes
        // from the SDK's SDKConfig, not from Const.BASE_URL.
        String message = data.toJSONString();
        String authSignature = signature;
        // This local shadows the field: it carries the SDK's application signature for the "sign"
        // header, while authSignature carries the HMAC.
        String signature = authSdk.getApplicationSignature();
        String packageName = authSdk.getApplicationPackage();
        String transactionNumber = Utils.httpPost(authURL, message, lastRequestTime, authSignature, signature, packageName);
        Log.d(LOG_TAG, "transactionNumber: " + transactionNumber);

        // On network failure httpPost returns its non-empty error text. That text is not a JSON
        // object, so it ends in the catch below, which sends an error.
        if (TextUtils.isEmpty(transactionNumber)) {
            sendErrorMsgToH5(handler);
            return;
        }

        try {
            JSONObject jResponse = (JSONObject) JSONValue.parse(transactionNumber);
            int status = Integer.valueOf(jResponse.getAsNumber("status").intValue());
            // Only -100 in the outer reply continues; any other status is reported as an error.
            if (status != -100) {
                sendErrorMsgToH5(handler);
                return;
            }

            String encodedData = jResponse.getAsString("aesData");
            Log.d(LOG_TAG, "encodedData: " + encodedData);

            if (TextUtils.isEmpty(encodedData)) {
                sendErrorMsgToH5(handler);
                return;
            }

            // If decryption fails, the result is null, and the error is sent either by the null
            // check below or by the catch.
            String decodedData = AESUtil.getDecryptString(encodedData);
            JSONObject jDecodedData = (JSONObject) JSONValue.parse(decodedData);
            Log.d(LOG_TAG, "decodedData present: " + (jDecodedData != null));
            if (jDecodedData == null) {
                sendErrorMsgToH5(handler);
                return;
            }

            // The decrypted payload carries its own status, and only 0 continues. Its data field
            // is a JSON string that is parsed a second time.
            int decodeStatus = jDecodedData.getAsNumber("status").intValue();
            Log.d(LOG_TAG, "decodeStatus: " + decodeStatus);
            if (decodeStatus != 0) {
                sendErrorMsgToH5(handler);
                return;
            }
            String strDecodedResponse = jDecodedData.getAsString("data");
            JSONObject jDecodedResponse = (JSONObject) JSONValue.parse(strDecodedResponse);
            Log.d(LOG_TAG, "jDecodedResponse present: " + (jDecodedResponse != null));

            // If data does not parse to an object, this line throws, and the catch reports an
            // error.
            token = jDecodedResponse.getAsString("token");
            Log.d(LOG_TAG, "token received: " + !TextUtils.isEmpty(token));

            // setToken returns the SDK, so the callback is attached before start. From here on,
            // results arrive only through this callback.
            authSdk.setToken(token).setAuthenticationCallBack(new AuthenticationCallBack() {
                @Override
                public void onAuthenticationSuccessful() {
                    postTask(this::queryTransaction);
                }

                @Override
                public void onAuthenticationFailed(int errorCode, String errString) {
                    // The error text holds the SDK's code and message instead of the default
                    // "verifyerror".
                    BaseOCRManager.sendErrorMsgToH5(handler, "code: " + errorCode + ", error: " + errString);
                }

                private void queryTransaction() {
                    try {
                    //Create header data
                    lastRequestTime = System.currentTimeMillis();
                    // The token from registration and a route value are encrypted and wrapped the
                    // same way as the register request.
                    JSONObject query = new JSONObject();
                    Map<String, String> param = new HashMap<>();
                    query.put("token", token + "");
                    query.put("priderexSecretRoute", "YOUR_PRIDEREX_SECRET_ROUTE");
                    param.put("x-hmac-auth-date", lastRequestTime + "");
                    String encryptString = AESUtil.getEncryptString(query.toString());
                    JSONObject data = new JSONObject();
                    data.put("data", encryptString);
                    param.put("data", data.toString());

                    //Generate Signature
                    PrideRexManager.this.signature = SDKUtil.getAuthSignature(param, Const.APPKEY);

                    //post start request
                    String authURL = SDKConfig.BASE_URL + "/api/txn/query";
                    String message = data.toJSONString();
                    // The new HMAC replaces the stored signature field, and it goes out as the
                    // auth header while the local carries the application signature.
                    String authSignature = PrideRexManager.this.signature;
                    String signature = authSdk.getApplicationSignature();
                    String packageName = authSdk.getApplicationPackage();
                    String strRawResponse = Utils.httpPost(authURL, message, lastRequestTime, authSignature, signature, packageName);
                    // Unlike registration, this path has no empty check: a failed post or a
                    // missing field throws, and the catch reports an error.
                    JSONObject jRawResponse = (JSONObject) JSONValue.parse(strRawResponse);
                    Log.d(LOG_TAG, "jRawResponse: " + jRawResponse);
                    // parse orc result
                    int status = Integer.valueOf(jRawResponse.getAsNumber("status").intValue());
                    Log.d(LOG_TAG, "status: " + status);
                    if (status != -100) {
                        sendErrorMsgToH5(handler);
                        return;
                    }
                    String encodedData = jRawResponse.getAsString("aesData");
                    String strDecodedResponse = AESUtil.getDecryptString(encodedData);
                    JSONObject jDecodedData = (JSONObject) JSONValue.parse(strDecodedResponse);
                    Log.d(LOG_TAG, "jDecodedData present: " + (jDecodedData != null));
                    int ocrDecodeStatus = jDecodedData.getAsNumber("status").intValue();
                    if (ocrDecodeStatus != 0) {
                        sendErrorMsgToH5(handler);
                        return;
                    }
                    // Line breaks are stripped before the second parse. The whole decrypted
                    // object, status included, is what reaches the handler, with no images
                    // attached.
                    strDecodedResponse = strDecodedResponse.replaceAll("[\r\n]", "");
                    JSONObject jDecodedResponse = (JSONObject) JSONValue.parse(strDecodedResponse);
                    sendOcrDataToH5(handler, jDecodedResponse.toJSONString(), null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendErrorMsgToH5(handler);
                    }
                }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            sendErrorMsgToH5(handler);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
    }
}
