/*
 * Stores server-issued parameters as strings in a private SharedPreferences file and keeps a copy
 * in a static in-memory map. saveParams writes the file and updates the map. loadParams reads
 * everything stored and merges it into the map. loadValues reads only the map, so its values stay
 * null until one of the other two has run in this process.
 */
package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务端下发参数（uuid、deviceId、评分、时间）的本地存储，另在内存中保留一份
 */
public class ParamUtils {
    public static final String UUID_KEY = "uuid";
    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String TIME_KEY = "time";
    /**
     * Key under which the device id is read; it is public and non-final, so other code can
     * reassign it.
     */
    public static String deviceIdKey = DEVICE_ID_KEY;
    private static final String PREFS_NAME = "priderex_did_params";
    private static final Map memValues = new HashMap();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * deviceToken 即服务端为本应用与设备下发的 uuid，未获取时为空串
     */
    public static String getDeviceToken(Context context) {
        return getParam(context, UUID_KEY);
    }

    public static String getParam(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * 内存中的值，未载入的 key 为 null
     */
    public static synchronized Map loadValues(List keys) {
        Map values = new HashMap();
        for (Object key : keys) {
            values.put(key, memValues.get(key));
        }
        return values;
    }

    /**
     * 载入全部已存参数，同时放入内存
     */
    public static synchronized Map loadParams(Context context) {
        Map params = new HashMap(prefs(context).getAll());
        memValues.putAll(params);
        return params;
    }

    public static synchronized void saveParams(Context context, Map params) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Keys and values are cast to String, so any other type throws ClassCastException
            // before apply() runs.
            editor.putString((String) entry.getKey(), (String) entry.getValue());
        }
        // apply() updates the preferences in memory and writes to disk in the background, so a
        // crash right afterwards can lose a write that memValues already holds.
        editor.apply();
        memValues.putAll(params);
    }
}
