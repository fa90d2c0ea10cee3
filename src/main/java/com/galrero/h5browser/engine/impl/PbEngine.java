package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

/**
 * The JS bridge object of an H5 page (window.pbE), made for the page owner/receiver whose
 * handler gets the modules' answers. parseUrl gives the URL to load for a page path.
 */
public class PbEngine {

    private final int mOwner;
    private final int mReceiver;
    private final Handler mHandler;
    private final Activity mActivity;

    public PbEngine(int owner, int receiver, Handler handler, Activity activity) {
        mOwner = owner;
        mReceiver = receiver;
        mHandler = handler;
        mActivity = activity;
    }

    /**
     * An absolute URL stays as it is; a relative path is a page shipped in the app's assets.
     */
    public String parseUrl(String url) {
        if (Uri.parse(url).getScheme() != null) {
            return url;
        }
        return "file:///android_asset/" + url;
    }
}
