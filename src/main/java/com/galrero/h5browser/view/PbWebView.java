package com.galrero.h5browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbEngine;

/**
 * The web view of the app's H5 pages, with JavaScript on. The page is told when it is shown
 * (its JS function pageshow) or hidden (pagehide).
 */
public class PbWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public PbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @SuppressLint("JavascriptInterface")
    public void addJsBridge(PbEngine engine, String name) {
        addJavascriptInterface(engine, name);
    }

    public void onPageShow() {
        evaluateJavascript("pageshow()", null);
    }

    public void onPageHide() {
        evaluateJavascript("pagehide()", null);
    }

    public void doReload() {
        reload();
    }
}
