package com.galrero.uimanager.data;

/**
 * One deal of the deal list: time HHMMSS.
 */
public class PbDealRecord {

    public int time;
}
