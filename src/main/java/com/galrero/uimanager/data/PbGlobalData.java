package com.galrero.uimanager.data;

import android.content.Context;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The app's global data: the application context and the settings every page reads.
 */
public class PbGlobalData {

    private static PbGlobalData sInstance;

    private Context mContext;

    /** The shipped configuration, assets/conf/PbConfigCenter.json: sections of key-value pairs. */
    private JSONObject mConfigCenter = new JSONObject();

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

    public void loadConfigCenter() {
        try (Reader reader = new InputStreamReader(mContext.getAssets().open("conf/PbConfigCenter.json"), "UTF-8")) {
            mConfigCenter = (JSONObject) JSONValue.parse(reader);
        } catch (IOException e) {
            throw new IllegalStateException("conf/PbConfigCenter.json", e);
        }
    }

    /**
     * The value of key in section of the shipped configuration, "" when it has none.
     */
    public String readFromConfigCenter(String section, String key) {
        Object values = mConfigCenter.get(section);
        String value = values instanceof JSONObject ? ((JSONObject) values).getAsString(key) : null;
        return value == null ? "" : value;
    }
}
