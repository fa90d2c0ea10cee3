/*
 * Keeps only the charging status extra of a battery intent, or -1 when the intent lacks it.
 */
package com.priderex.caesar.sdksync.battery;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电池信息，取自 ACTION_BATTERY_CHANGED 广播
 */
public class BatteryInfoModel {
    private final int status;

    BatteryInfoModel(Intent intent) {
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    public int getStatus() {
        return status;
    }
}
