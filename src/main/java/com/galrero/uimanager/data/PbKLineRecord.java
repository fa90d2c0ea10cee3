/*
 * A plain K-line bar with public fields and no checks; Copy lets one instance take over another
 * bar's values in place.
 */
package com.galrero.uimanager.data;

/**
 * One K-line bar: date yyyyMMdd, time HHMMSS.
 */
public class PbKLineRecord {

    public int date;
    public int time;
    public int close;
    public int clearPrice;
    public int high;
    public int low;
    public long ccl;
    public long volume;
    public long volSell;
    public double amount;
    public int raiseNum;
    public int fallNum;

    /**
     * Assigns all twelve fields from record, which must not be null; all are primitives, so the
     * two objects share nothing afterwards.
     */
    public void Copy(PbKLineRecord record) {
        date = record.date;
        time = record.time;
        close = record.close;
        clearPrice = record.clearPrice;
        high = record.high;
        low = record.low;
        ccl = record.ccl;
        volume = record.volume;
        volSell = record.volSell;
        amount = record.amount;
        raiseNum = record.raiseNum;
        fallNum = record.fallNum;
    }
}
