package com.galrero.pbmobile.utils;

import android.os.Bundle;

import com.galrero.h5browser.view.PbWebView;

import net.minidev.json.JSONObject;

/**
 * Hands a message for the H5 page to it: its JS function pbCallback gets an object with every entry
 * of the message's data (a module's answer: moduleId, reservId, requestNO, functionNO and jData; an
 * identity check's: functionNO, errorCode and its data).
 */
public class PbJSUtils {

    public static void setCallbackDataToJs(Bundle data, PbWebView webView) {
        JSONObject answer = new JSONObject();
        for (String key : data.keySet()) {
            answer.put(key, data.get(key));
        }
        webView.evaluateJavascript("pbCallback(" + answer.toJSONString() + ")", null);
    }
}
