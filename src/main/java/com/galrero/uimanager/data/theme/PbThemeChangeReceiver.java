/*
 * A broadcast receiver that passes every broadcast it gets on to one listener and ignores the
 * intent's contents.
 */
package com.galrero.uimanager.data.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local broadcast com.galrero.pbmobile.action.CHANGE_THEME and tells its listener.
 */
public class PbThemeChangeReceiver extends BroadcastReceiver {

    private final PbOnThemeChangedListener mListener;

    public PbThemeChangeReceiver(PbOnThemeChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not checked here, so the filter this receiver is registered with decides
        // which broadcasts arrive.
        mListener.onThemeChanged();
    }
}
