package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * Reads and saves settings: each file name (such as "MySettingConfig") is one SharedPreferences
 * file of the application.
 */
public class PbPreferenceEngine {

    private static PbPreferenceEngine sInstance;

    public static synchronized PbPreferenceEngine getInstance() {
        if (sInstance == null) {
            sInstance = new PbPreferenceEngine();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences(String fileName) {
        return PbGlobalData.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String fileName, String key, boolean defValue) {
        return getPreferences(fileName).getBoolean(key, defValue);
    }

    public void saveBoolean(String fileName, String key, boolean value) {
        getPreferences(fileName).edit().putBoolean(key, value).apply();
    }

    public String getString(String fileName, String key, String defValue) {
        return getPreferences(fileName).getString(key, defValue);
    }

    public void saveString(String fileName, String key, String value) {
        getPreferences(fileName).edit().putString(key, value).apply();
    }

    public int getInt(String fileName, String key, int defValue) {
        return getPreferences(fileName).getInt(key, defValue);
    }

    public void saveInt(String fileName, String key, int value) {
        getPreferences(fileName).edit().putInt(key, value).apply();
    }
}
