package com.galrero.uimanager.data;

/**
 * A contract as the quote side names it: its market id and contract code.
 */
public class PbCodeInfo {

    public short MarketID;
    public String ContractID;

    public PbCodeInfo() {
    }

    public PbCodeInfo(short marketID, String contractID) {
        MarketID = marketID;
        ContractID = contractID;
    }
}
