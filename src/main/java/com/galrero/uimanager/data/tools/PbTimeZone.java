package com.galrero.uimanager.data.tools;

/**
 * The forms a time of day is written in: HHMM, HHMMSS and HHMMSSsss.
 */
public class PbTimeZone {

    public enum ENUM_LOCAL_TIME_FORMAT {
        LOCAL_TIME_FORMAT_HHMM,
        LOCAL_TIME_FORMAT_HHMMSS,
        LOCAL_TIME_FORMAT_HHMMSSSSS
    }
}
