package com.priderex.monitor.sdk;

/**
 * Stand-in for the device-risk monitor's answer: the risk level (0 none) and what was found.
 */
public class MonitorMessage {
    public int level;
    public String desc;
}
