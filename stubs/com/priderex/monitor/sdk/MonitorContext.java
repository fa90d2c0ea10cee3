package com.priderex.monitor.sdk;

import android.content.Context;

/**
 * Stand-in for the device-risk monitor's parameters.
 */
public class MonitorContext {
    private String appid;
    private String appkey;
    private Context context;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }
}
