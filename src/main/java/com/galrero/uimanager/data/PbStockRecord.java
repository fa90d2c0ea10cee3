package com.galrero.uimanager.data;

/**
 * A contract as the market screens hold it: its market, its group flag, its quote and its trade
 * sessions.
 */
public class PbStockRecord {

    public short MarketID;
    public int GroupFlag;
    /** The contract's code. */
    public String ContractID;
    public PbHQRecord HQRecord;
    /** The number of trade sessions; session i runs from Start[i] to End[i] (HHMM). */
    public int TradeFields;
    public short[] Start;
    public short[] End;

    /** The contract's latest quote: its market and when it was updated. */
    public static class PbHQRecord {
        public short MarketID;
        /** yyyyMMdd */
        public int nUpdateDate;
        /** HHMMSSsss */
        public int nUpdateTime;
    }
}
