/*
 * Mutable settings holder for the device-id SDK: context, app id, key, tag and server URL, each
 * stored as given by its setter and null until set.
 */
package com.priderex.caesar.sdksync;

import android.content.Context;

/**
 * Priderex 设备指纹基本信息：应用标识、场景标签、DID 服务地址
 */
public class PriderexBaseContext {
    private Context context;
    private String appId;
    private String appKey;
    private String tag;
    private String didServerUrl;

    public Context getContext() {
        return context;
    }

    /**
     * Kept as passed; unlike DeviceInfo.getInstance, nothing here swaps it for the application
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 为空时使用 SDK 默认的 DID 服务地址
     */
    public String getDidServerUrl() {
        // Null unless setDidServerUrl was called.
        return didServerUrl;
    }

    public void setDidServerUrl(String didServerUrl) {
        this.didServerUrl = didServerUrl;
    }
}
