/*
 * Immutable description of one wall item: its kind, app id, package name, shown texts and download
 * link, all set once in the constructor and read through getters.
 */
package com.peltaren.lib.allinone.model;

/**
 * One item of the app wall. Types 1 and 2 are the fixed "more" tiles; any other type is an app.
 */
public class AioItemData {

    private int type;
    private String appId;
    private String packageName;
    private String title;
    private String desc;
    private String size;
    private String downloadUrl;

    /**
     * Every value is stored as given, with no check or default, so any string may be null.
     */
    public AioItemData(int type, String appId, String packageName, String title, String desc, String size,
                       String downloadUrl) {
        this.type = type;
        this.appId = appId;
        this.packageName = packageName;
        this.title = title;
        this.desc = desc;
        this.size = size;
        this.downloadUrl = downloadUrl;
    }

    public int getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSize() {
        return size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
