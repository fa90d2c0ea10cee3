package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.os.Handler;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;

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
     * The URL to load, as PbConfManager.getValidUrl gives it.
     */
    public String parseUrl(String url) {
        return PbConfManager.getInstance().getValidUrl(url);
    }
}
