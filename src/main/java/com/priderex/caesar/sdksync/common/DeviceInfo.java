/*
 * Collects device and app properties once per instance into a map, and turns collected values into
 * encrypted request parameters. getInstance builds the single instance from the application
 * context. The constructor reads build, screen, CPU, memory, network, root and signing details,
 * and setAppType and setUuid add entries later. getDeviceInfo takes its values from
 * DeviceInfoStore rather than from this map and adds a changelist. addEncryptedParams serialises
 * any collected map to JSON and encrypts it into the data parameter, and one Volley queue is
 * shared by every instance.
 */
package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.priderex.caesar.sdksync.PriderexDidSdk;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 采集本机的设备信息，并把它加密成 DID 请求的参数
 */
public final class DeviceInfo {
    /**
     * True while a DID request runs; a getDeviceId call in that time is refused with 101.
     */
    public static boolean requesting = false;
    /**
     * Dropped by SdkClient.reset, so each request collects the device afresh.
     */
    static DeviceInfo instance;
    /**
     * Static, so it outlives the instance that SdkClient.reset drops.
     */
    private static RequestQueue requestQueue;
    private final Context context;
    /**
     * Filled by the constructor, then read and written only under this object's lock.
     */
    private final Map cachedInfo = new HashMap();

    private DeviceInfo(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        cachedInfo.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        cachedInfo.put("board", Build.BOARD);
        cachedInfo.put("brand", Build.BRAND);
        // The first entry is the device's most preferred ABI.
        cachedInfo.put("cpu", Build.SUPPORTED_ABIS[0]);
        cachedInfo.put("cpu_count", String.valueOf(SystemInfoUtils.getCpuCount()));
        cachedInfo.put("cpu_name", SystemInfoUtils.readCpuModel());
        cachedInfo.put("cpu_freq", SystemInfoUtils.readCpuFrequency());
        cachedInfo.put("device", Build.DEVICE);
        cachedInfo.put("display", Build.DISPLAY);
        cachedInfo.put("fingerprint", Build.FINGERPRINT);
        cachedInfo.put("host_name", Build.HOST);
        cachedInfo.put("manufacturer", Build.MANUFACTURER);
        cachedInfo.put("model", Build.MODEL);
        cachedInfo.put("platform", "android");
        cachedInfo.put("os_version", Build.VERSION.RELEASE);
        cachedInfo.put("product", Build.PRODUCT);
        // Width and height in pixels joined by an asterisk, e.g. 1080*2400.
        cachedInfo.put("screen_res", metrics.widthPixels + "*" + metrics.heightPixels);
        cachedInfo.put("memory", SystemInfoUtils.getTotalMemory());
        cachedInfo.put("ip", SystemInfoUtils.getIpAddress());
        // Booleans are stored as the strings true or false.
        cachedInfo.put("root", String.valueOf(SystemInfoUtils.isRooted()));
        cachedInfo.put("sdcard", String.valueOf(SystemInfoUtils.isExternalStorageMounted()));
        cachedInfo.put("package", context.getPackageName());
        cachedInfo.put("sign", SystemInfoUtils.getSignatureFingerprint(context, context.getPackageName()));
        cachedInfo.put("sdk_version", PriderexDidSdk.BASE_VERSION);
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the long-lived singleton from holding an
            // Activity.
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A copy, so callers may change it freely.
     */
    public synchronized Map getCachedInfo() {
        // A shallow copy: the map is new, but its values are shared.
        return new HashMap(cachedInfo);
    }

    /**
     * The non-empty device values, plus "changelist": the stored hardware values that differ now
     * ("" for a value seen for the first time).
     */
    public Map getDeviceInfo() {
        Map info = DeviceInfoStore.getDeviceInfo(context);
        // buildChangedJson gets a copy, so its work cannot touch info, and changelist is added
        // only afterwards.
        info.put("changelist", DeviceInfoStore.buildChangedJson(new HashMap(info)).toString());
        return info;
    }

    /**
     * params plus "data": the collected values as JSON, encrypted with PriderexDidSdk.encrypted.
     */
    public Map addEncryptedParams(Map collected, Map params) throws UnsupportedEncodingException {
        // The caller's params stay unchanged, and any data key already in them is replaced.
        Map encrypted = new HashMap(params);
        encrypted.put("data", PriderexDidSdk.getInstance().encrypted(new JSONObject(collected).toString()));
        return encrypted;
    }

    public RequestQueue getRequestQueue(Context context) {
        // The class is the lock because the queue is static and shared across instances.
        synchronized (DeviceInfo.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            return requestQueue;
        }
    }

    public synchronized void setAppType(String appType) {
        cachedInfo.put("app_type", appType);
    }

    public synchronized void setUuid(String uuid) {
        cachedInfo.put("uuid", uuid);
    }
}
