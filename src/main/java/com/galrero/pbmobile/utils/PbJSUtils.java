package com.galrero.pbmobile.utils;

import android.os.Bundle;

import com.galrero.h5browser.view.PbWebView;

import net.minidev.json.JSONObject;

/**
 * Hands a module's answer to the H5 page: its JS function pbCallback gets an object with the
 * message's moduleId, reservId, requestNO, functionNO and jData.
 */
public class PbJSUtils {

    public static void setCallbackDataToJs(Bundle data, PbWebView webView) {
        JSONObject answer = new JSONObject();
        answer.put("moduleId", data.getInt("moduleId"));
        answer.put("reservId", data.getInt("reservId"));
        answer.put("requestNO", data.getInt("requestNO"));
        answer.put("functionNO", data.getInt("functionNO"));
        answer.put("jData", data.getSerializable("jData"));
        webView.evaluateJavascript("pbCallback(" + answer.toJSONString() + ")", null);
    }
}
