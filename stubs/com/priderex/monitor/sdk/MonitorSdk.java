package com.priderex.monitor.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device-risk monitor (a vendor service that can't be had): it rates the device
 * from what it can see itself, a su binary, a debuggable app and a test-keys build, one level for
 * each, and answers at once.
 */
public class MonitorSdk {
    private static MonitorSdk instance;

    public static synchronized MonitorSdk getInstance() {
        if (instance == null) {
            instance = new MonitorSdk();
        }
        return instance;
    }

    public void getDeviceRisk(MonitorContext params, MonitorCallback callback) {
        Context context = params.getContext();
        MonitorMessage message = new MonitorMessage();
        if (context == null) {
            message.level = -1;
            message.desc = "no context";
            callback.actionFailed(message);
            return;
        }
        List<String> risks = new ArrayList<>();
        if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
            risks.add("设备已root");
        }
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            risks.add("应用可被调试");
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            risks.add("系统为测试版本");
        }
        message.level = risks.size();
        message.desc = risks.isEmpty() ? "设备环境正常" : TextUtils.join("，", risks);
        callback.actionSucceed(message);
    }
}
