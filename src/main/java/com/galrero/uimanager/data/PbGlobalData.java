package com.galrero.uimanager.data;

import android.content.Context;

/**
 * The app's global data: the application context and the settings every page reads.
 */
public class PbGlobalData {

    private static PbGlobalData sInstance;

    private Context mContext;

    public static synchronized PbGlobalData getInstance() {
        if (sInstance == null) {
            sInstance = new PbGlobalData();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
