package com.galrero.h5browser.engine.impl.confmanager;

import android.net.Uri;

/**
 * Where the app's H5 pages are loaded from.
 */
public class PbConfManager {

    private static PbConfManager sInstance;

    public static synchronized PbConfManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbConfManager();
        }
        return sInstance;
    }

    /** An absolute URL stays as it is; a relative path (e.g. web1/modules/...) is a page shipped in the assets. */
    public String getValidUrl(String url) {
        if (Uri.parse(url).getScheme() != null) {
            return url;
        }
        return "file:///android_asset/" + url;
    }
}
