package com.priderex.monitor.sdk;

/**
 * Stand-in for the device-risk monitor's callback.
 */
public interface MonitorCallback {

    void actionSucceed(MonitorMessage monitorMessage);

    void actionFailed(MonitorMessage monitorMessage);
}
