package com.galrero.hqModule;

/**
 * The quote (HQ) module, registered as "PbModuleHQ"; its messages carry module id 90000.
 */
public interface PbHQRequestService {

    /**
     * Asks for the quotes of contracts (a JSON array of {"MarketID": quote market id,
     * "ContractID": code}) to be pushed to page receiver (what 1002, module 90000, "data" rows
     * {MarketID, ContractID, "price"}) at once and whenever they change; replaces the receiver's
     * earlier request. Returns the request id.
     */
    int HQSubscribe(int owner, int receiver, String contracts);

    /** The contract's last price, 0 when the module has none. */
    double HQGetLastPrice(short marketId, String contractId);

    /**
     * Asks the quote server for the option base data (the option contracts); when it has come,
     * page receiver gets it (what 1000, module 90000, "data" rows {MarketID, ContractID}).
     * Returns the request id, -1 when the server can't be reached.
     */
    int HQRequestOptionBaseData(int owner, int receiver);

    /** 12 when the option base data has come, else 0. */
    int HQGetOptionBaseDataState();
}
