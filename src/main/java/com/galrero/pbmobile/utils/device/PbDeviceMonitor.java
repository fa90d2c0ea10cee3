package com.galrero.pbmobile.utils.device;

import android.content.Context;
import android.os.Handler;

import com.galrero.uimanager.data.PbGlobalData;

import org.syvarel.deepsupervise.UserApi;

import java.util.HashMap;

/**
 * Collects the terminal information (穿透式监管信息) a futures login carries. Collecting waits for
 * the location, so it runs on a worker thread.
 */
public class PbDeviceMonitor {

    public interface DeviceInfoCallback {
        void onDeviceInfo(HashMap<String, String> info);
    }

    private static PbDeviceMonitor sInstance;

    public static synchronized PbDeviceMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new PbDeviceMonitor();
        }
        return sInstance;
    }

    /** The terminal record for a node of PPF type ppfType, empty when it can't be collected; blocks, call it off the UI thread. */
    public HashMap<String, String> getDeviceInfo(Context context, String ppfType) {
        return collect(UserApi.getInstance(context));
    }

    /** Collects the record through the given UserApi on a worker thread and hands it to callback there. */
    public void getFMInfo(UserApi userApi, DeviceInfoCallback callback) {
        new Thread(() -> callback.onDeviceInfo(collect(userApi))).start();
    }

    private static HashMap<String, String> collect(UserApi userApi) {
        try {
            return new HashMap<>(userApi.getTerminalInfo());
        } catch (RuntimeException e) {
            // 采集失败（如设备服务不可用）
            return new HashMap<>();
        }
    }

    /** Collects the record on a worker thread and hands it to callback on handler's thread. */
    public void getDeviceInfoInReconnection(Handler handler, String ppfType, DeviceInfoCallback callback) {
        getFMInfo(UserApi.getInstance(PbGlobalData.getInstance().getContext()),
                info -> handler.post(() -> callback.onDeviceInfo(info)));
    }
}
