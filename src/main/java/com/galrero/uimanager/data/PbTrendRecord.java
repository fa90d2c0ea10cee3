package com.galrero.uimanager.data;

/**
 * One point of the trend (minute) line: date yyyyMMdd, time HHMM.
 */
public class PbTrendRecord {

    public int date;
    public int time;
}
