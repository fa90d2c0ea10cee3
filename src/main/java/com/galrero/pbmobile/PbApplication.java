package com.galrero.pbmobile;

import android.app.Application;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * The program's start: named in the manifest, it sets up the app framework before any page opens.
 */
public class PbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PbGlobalData.getInstance().setContext(this);
    }
}
