package com.priderex.caesar.sdksync.battery;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电池信息，取自 ACTION_BATTERY_CHANGED 广播
 */
public class BatteryInfoModel {
    private final int level;
    private final int scale;
    private final int status;
    private final int plugged;

    BatteryInfoModel(Intent intent) {
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }

    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }

    public int getStatus() {
        return status;
    }

    public int getPlugged() {
        return plugged;
    }
}
