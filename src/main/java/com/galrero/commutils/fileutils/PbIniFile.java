package com.galrero.commutils.fileutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A settings file in ini form ("[section]" lines, then "key=value" lines), shipped in the assets.
 * A file or key that is missing reads as the given default.
 */
public class PbIniFile {

    private final Map<String, String> mValues = new HashMap<>();

    /** Reads the file at the asset path (e.g. conf/PbCommConfig.ini). */
    public void setFilePathAndName(Context context, String path) {
        mValues.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"))) {
            String section = "";
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
                    mValues.put(section + "/" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            PbLog.d("PbIniFile", path + " not read: " + e.getMessage());
        }
    }

    public String ReadString(String section, String key, String defValue) {
        String value = mValues.get(section + "/" + key);
        return value == null ? defValue : value;
    }

    public int ReadInt(String section, String key, int defValue) {
        try {
            return Integer.parseInt(ReadString(section, key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
