package com.peltaren.lib.allinone.stat;

import android.util.Log;

/**
 * Stand-in for the app wall's analytics service (the SDK's event server, which can't be had here):
 * each event is written to the log, tag "AioAnalytics", as "eventId appId".
 */
public class AioAnalytics {

    private static final String TAG = "AioAnalytics";

    public static void onEvent(String eventId, String appId) {
        Log.i(TAG, eventId + " " + appId);
    }
}
