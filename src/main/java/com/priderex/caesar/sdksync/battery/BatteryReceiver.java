/*
 * Turns each battery broadcast into a what-0 message that carries a BatteryInfoModel. The message
 * is handled later on the main looper by the SDK object, which serves as the handler's callback.
 */
package com.priderex.caesar.sdksync.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.priderex.caesar.sdksync.PriderexDidSdk;

/**
 * 电量变化广播：把电池信息以 what 0 的消息交给 SDK
 */
public class BatteryReceiver extends BroadcastReceiver {
    private final Handler handler;

    public BatteryReceiver(PriderexDidSdk sdk) {
        handler = new Handler(Looper.getMainLooper(), sdk);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.obtainMessage(0, new BatteryInfoModel(intent)).sendToTarget();
    }
}
