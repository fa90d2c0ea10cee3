package com.galrero.pbmobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.media.Ringtone;
import android.net.Uri;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The alert rings: the system ringtones, the rings bundled under assets/ring/, and how a chosen
 * ring is saved. A saved ring name is the ring's display name behind "local:" for a bundled ring
 * or "system:" for a system ringtone.
 */
public class PbRingUtils {

    private static final String LOCAL = "local:";
    private static final String SYSTEM = "system:";

    private static PbRingUtils sInstance;

    public static synchronized PbRingUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PbRingUtils();
        }
        return sInstance;
    }

    /**
     * The "MySettingConfig" key of the ring saved for an alert setting type.
     */
    public static String getPrefRingSettingType(int settingType) {
        return "PREF_KEY_ALERT_RING_NAME_" + settingType;
    }

    public static String getRingDir() {
        return "ring/";
    }

    /**
     * The bundled rings, or null when their list can't be read.
     */
    public static PackagePbSound getLocalRingList(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(getRingDir() + "ring_list.json"), "UTF-8")) {
            JSONObject json = (JSONObject) JSONValue.parse(reader);
            List<PackagePbSound.Arr> rings = new ArrayList<>();
            for (Object item : (JSONArray) json.get("arr")) {
                JSONObject ring = (JSONObject) item;
                rings.add(new PackagePbSound.Arr(ring.getAsString("iphoneFileName"), ring.getAsString("iphoneFileEName")));
            }
            return new PackagePbSound(json.getAsString("title"), rings);
        } catch (IOException e) {
            return null;
        }
    }

    private static RingtoneManager newRingtoneManager(Context context) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        return manager;
    }

    /**
     * The system ringtones, in the order getRingToneUri counts them.
     */
    public static List<Ringtone> getRingtoneList(Context context) {
        RingtoneManager manager = newRingtoneManager(context);
        Cursor cursor = manager.getCursor();
        List<Ringtone> ringtones = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            ringtones.add(manager.getRingtone(i));
        }
        cursor.close();
        return ringtones;
    }

    public static Uri getRingToneUri(Context context, int position) {
        RingtoneManager manager = newRingtoneManager(context);
        Cursor cursor = manager.getCursor();
        Uri uri = manager.getRingtoneUri(position);
        cursor.close();
        return uri;
    }

    public String getSavedRingName(boolean isLocal, String name) {
        return (isLocal ? LOCAL : SYSTEM) + name;
    }

    public boolean isRingFromLocal(String savedName) {
        return savedName.startsWith(LOCAL);
    }

    /**
     * The display name of a saved ring ("" when none is saved).
     */
    public String getShowName(String savedName) {
        if (isRingFromLocal(savedName)) {
            return savedName.substring(LOCAL.length());
        }
        return savedName.startsWith(SYSTEM) ? savedName.substring(SYSTEM.length()) : savedName;
    }
}
