package com.priderex.face;

/**
 * Stand-in for the liveness SDK's settings: the app name it reports.
 */
public class Config {
    public static String appName = "";
}
