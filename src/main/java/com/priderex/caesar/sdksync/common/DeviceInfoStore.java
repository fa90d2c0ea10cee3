/*
 * Keeps device attributes as one JSON object persisted through NativeStoreStrategy. The JSON is
 * encoded, split into segmentCount parts, and each part is written as a Properties entry in a file
 * under external storage, with the file set selected using the hash of SdkClient's server URL.
 * loadStoredJson reads the parts back and joins them, and when the result is non-empty it writes
 * the parts splitArray fills back out. saveMap merges new entries into the stored JSON, and
 * buildChangedJson compares a fresh attribute map with the stored values for a fixed key list.
 */
package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备指纹信息存储
 */
public class DeviceInfoStore {
    /**
     * Property key each file holds its segment under; reading also tries this prefix joined with
     * each serverUrls entry.
     */
    private static String prefix = "dst";
    /**
     * Number of segments the encoded JSON is split into when saved and joined from when read.
     */
    private static int segmentCount = 5;
    /**
     * The first entry is empty, so loadStoredJson tries the bare prefix key before the
     * URL-suffixed ones.
     */
    private static final String[] serverUrls = {"", "https://pws.priderex.com.cn/did", "http://cloud.priderex.com.cn/did", "http://did.priderex.com"};
    /**
     * The only list isServerUrl compares against.
     */
    private static final String[] fallbackUrls = {"https://pws.priderex.com.cn/did", "http://cloud.priderex.com.cn/did", "http://did.priderex.com"};

    static {
        DeviceInfoStore.class.getSimpleName();
    }

    /**
     * 获取设备指纹信息
     *
     * @param context 上下文
     * @return 设备指纹信息
     */
    public static Map getDeviceInfo(Context context) {
        // The two maps come from separate getCachedInfo calls; uuid and every key whose value in
        // the first is null or empty are removed from the second, which is returned.
        DeviceInfo cm = DeviceInfo.getInstance(context);
        Map oldInfo = cm.getCachedInfo();
        Map latestInfo = cm.getCachedInfo();
        if (latestInfo.containsKey("uuid")) {
            latestInfo.remove("uuid");
        }

        for (Object o : oldInfo.keySet()) {
            String key = (String) o;
            if (oldInfo.get(key) == null || "".equals(oldInfo.get(key))) {
                latestInfo.remove(key);
            }
        }
        return latestInfo;
    }

    /**
     * 获取存储的值
     *
     * @param key key值
     * @return 存储的值
     */
    public static String getStoredValue(String key) {
        // Returns "" when the stored JSON lacks the key, and null when nothing is stored or
        // parsing failed before the key was reached.
        List keys = new ArrayList();
        keys.add(key);
        Map valueMap = getStoredValues(keys);
        return (String) (valueMap.get(key));
    }

    /**
     * 载入存储的文件
     *
     * @return 文件列表
     */
    private static ArrayList loadStoredFiles() {
        // Passes the external storage root and the decimal hashCode of SdkClient.didServerUrl, so
        // a different server URL gives a different second argument.
        return NativeStoreStrategy.getFileListValues3_4(Environment.getExternalStorageDirectory().toString(), "" + SdkClient.didServerUrl.hashCode());
    }

    /**
     * 获取存储的值
     *
     * @param keys 存储的key值 列表
     * @return 存储的值集合
     */
    public static Map getStoredValues(List keys) {
        HashMap results = new HashMap();

        String jsonString = loadStoredJson();
        String decodeStr = NativeStoreStrategy.decodeJSONVersion3_4(jsonString);

        // An empty or null decoded string yields an empty map; a JSON error keeps the keys already
        // added.
        if (!"".equals(decodeStr)) {
            if (decodeStr == null) {
                return results;
            }

            try {
                JSONObject json = new JSONObject(decodeStr);
                int length = keys.size();

                for (int i = 0; i < length; ++i) {
                    String key = (String) keys.get(i);
                    String value = "";
                    // An absent key is still put into the results, mapped to "".
                    if (json.has(key)) {
                        value = json.getString(key);
                    }

                    results.put(key, value);
                }
            } catch (JSONException e) {
                ;
            }
        }


        return results;
    }

    /**
     * 有变化的json
     *
     * @param map 原始map 集合
     * @return 变化的json, map 为 null 时返回 null
     */
    public static JSONObject buildChangedJson(Map map) {
        Map newChangeList = new HashMap();
        JSONObject changeList = new JSONObject();
        Map tmpObj = loadStoredMap();
        // The stored map has already been read when a null map returns null.
        if (map == null) {
            return null;
        }
        // Removes uuid from the caller's map itself, not from a copy made here.
        if (map.containsKey("uuid")) {
            map.remove("uuid");
        }

        // Only these attribute keys are compared; every other key in the map is skipped.
        HashSet keys = new HashSet();
        keys.add("android_id");
        keys.add("android_serialno");
        keys.add("board");
        keys.add("brand");
        keys.add("camera_count");
        keys.add("camera_size");
        keys.add("cpu");
        keys.add("cpu_count");
        keys.add("cpu_name");
        keys.add("device");
        keys.add("disk_space");
        keys.add("display");
        keys.add("fingerprint");
        keys.add("host_name");
        keys.add("imei_code");
        keys.add("mac_address");
        keys.add("manufacturer");
        keys.add("phone_no");
        keys.add("platform");
        keys.add("product");
        keys.add("screen_res");
        keys.add("serialnumber");
        keys.add("sim_imsi");

        String key;
        for (Object o : map.keySet()) {
            key = (String) o;
            if (!keys.contains(key)) {
                continue;
            }

            // First-seen key: a blank value is skipped. Otherwise changeList gets the key with ""
            // and the value is queued for saving; for example, stored lacking brand and current
            // brand "X" give {"brand":""}.
            if (!tmpObj.containsKey(key)) {
                if (map.get(key) == null || "".equals(map.get(key))) {
                    continue;
                }

                try {
                    changeList.put(key, "");
                } catch (JSONException e) {
                    ;
                }

                newChangeList.put(key, map.get(key));
            } else {
                // For a stored key whose value differs, changeList gets the stored value and
                // nothing is saved, so the stored value stays the baseline: stored cpu_count "4"
                // with current "8" gives {"cpu_count":"4"}.
                if (!((String) tmpObj.get(key)).equals(map.get(key))) {
                    try {
                        changeList.put(key, tmpObj.get(key));
                    } catch (JSONException e) {
                        ;
                    }
                }
            }
        }

        // Only keys seen for the first time are persisted, merged into the stored JSON by saveMap.
        if (!newChangeList.isEmpty()) {
            saveMap(newChangeList);
        }
        keys.clear();
        StringBuilder builder = new StringBuilder();
        builder.append("changelist").append(changeList.toString());
        return changeList;
    }

    /**
     * 存储键值对
     *
     */
    private static void saveStoredValues(String[] strs) {
        // A null or empty first segment writes nothing; otherwise file i receives segment i.
        if (strs[0] != null) {
            if ("".equals(strs[0])) {
                return;
            }

            ArrayList props = loadStoredFiles();
            int size = props.size();

            for (int i = 0; i < size; ++i) {
                String fileContent = (String) props.get(i);

                try {
                    StringReader reader = new StringReader(fileContent);
                    Properties props1 = new Properties();
                    props1.load(reader);
                    String part = strs[i];
                    String key = prefix;
                    if (!"".equals("") && !isServerUrl("")) {
                        key = "" + prefix;
                    }

                    // The file's existing properties are loaded, only the prefix key is replaced,
                    // and the whole set is stored again; an IOException skips just that file.
                    props1.setProperty(key, part);
                    StringWriter sw = new StringWriter();
                    props1.store(sw, "");
                    String fileContent2 = sw.getBuffer().toString();
                    NativeStoreStrategy.saveFile3_4(
                            Environment.getExternalStorageDirectory().toString(),
                            fileContent2, i, "" + SdkClient.didServerUrl.hashCode());
                    reader.close();
                    sw.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
    }

    /**
     * 载入Map
     */

    private static Map loadStoredMap() {
        HashMap ret = new HashMap();

        // An empty or unparsable stored string ends in JSONException, returning whatever keys were
        // read so far, usually none.
        try {
            String jsonString = loadStoredJson();
            jsonString = NativeStoreStrategy.decodeJSONVersion3_4(jsonString);
            JSONObject jsonObj = new JSONObject(jsonString);
            Iterator keys = jsonObj.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jsonObj.getString(key);
                ret.put(key, value);
            }
        } catch (JSONException e) {
            ;
        }

        return ret;
    }

    /**
     * 存储Map
     *
     * @param map
     */
    public static void saveMap(Map map) {

        // An empty map leaves the stored data untouched.
        if (map.isEmpty()) {
            return;
        }

        String jsonString = loadStoredJson();
        jsonString = NativeStoreStrategy.decodeJSONVersion3_4(jsonString);
        String newString = "";
        try {
            JSONObject json;
            // With nothing stored, a new object is started; entries from the map overwrite any
            // equal keys.
            if (jsonString != null && !"".equals(jsonString)) {
                json = new JSONObject(jsonString);
            } else {
                json = new JSONObject();
            }
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                json.put(key, value);
            }
            newString = json.toString();
            newString = NativeStoreStrategy.encodeJSONVersion3_4(newString);
        } catch (JSONException e) {

        }
        // The encoded JSON is cut into segmentCount pieces, one per stored file.
        String[] str = NativeStoreStrategy.splitString(newString, segmentCount);
        saveStoredValues(str);
    }

    /**
     * 判断urlString 是否为服务器地址
     *
     * @param urlString
     * @return 是true, 否false
     */
    private static boolean isServerUrl(String urlString) {
        String[] urls = fallbackUrls;
        int count = 3;

        // The count of 3 matches the length of fallbackUrls; matching uses exact string equality.
        for (int index = 0; index < count; ++index) {
            String str = urls[index];
            if (urlString.equals(str)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 加载json 字符串
     *
     * @return json 字符串
     */
    private static String loadStoredJson() {
        String oldString = null;
        ArrayList props = loadStoredFiles();
        int size = props.size();
        String[] arr = new String[size];

        for (int index = 0; index < size; ++index) {
            String fileContent = (String) props.get(index);
            try {
                // An empty or null file contributes "" to its slot; an IOException while loading
                // leaves that slot null.
                if (fileContent == null || "".equals(fileContent)) {
                    arr[index] = "";
                    continue;
                }

                StringReader reader = new StringReader(fileContent);
                Properties props1 = new Properties();
                props1.load(reader);
                if ("".equals("") || isServerUrl("")) {
                    String[] urls = serverUrls;
                    int urlCount = 4;

                    // Takes the first non-empty value among prefix plus each serverUrls entry,
                    // starting with the bare prefix; if all are empty the slot gets "".
                    for (int j = 0; j < urlCount; ++j) {
                        String serverUrl = urls[j];
                        oldString = props1.getProperty(prefix + serverUrl, "");
                        if (!TextUtils.isEmpty(oldString)) {
                            break;
                        }
                    }
                } else {
                    oldString = props1.getProperty("" + prefix, "");
                }

                arr[index] = oldString;
                reader.close();
            } catch (IOException e) {
                ;
            }
        }

        String[] parts = new String[size];
        // splitArray joins the slots into the returned string and fills parts; a non-empty result
        // makes every read write parts back under the bare prefix key.
        String result = NativeStoreStrategy.splitArray(arr, segmentCount, parts);
        if (result != null && !"".equals(result)) {
            saveStoredValues(parts);
        }
        return result;
    }
}
