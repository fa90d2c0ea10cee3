package com.galrero.pbmobile.constants;

/**
 * The app's fixed values.
 */
public class PbAppConstants {

    /** The band high/low price setting's rate (波段幅度) until the user sets one. */
    public static final int DEFAULT_BAND_RATE = 5;
}
