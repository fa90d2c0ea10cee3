package com.galrero.tradespeedunit;

/**
 * The trade-speed unit (registered as "PbModuleTradeSpeed"): the trade server nodes of each login
 * type and the node chosen for the next login.
 */
public interface PbTradeSpeedService {

    /** Copies the server configuration into buf (up to len bytes); returns its length, -1 or -3. */
    int TSP_GetServerFromFile(int len, byte[] buf);

    /** Chooses node nodeIndex (1-based) of loginType; auto: chosen by the account, not the user. */
    void TSP_SetCurrentNode(String loginType, int nodeIndex, boolean auto);

    void TSP_SetCurrentNode(String loginType, int nodeIndex);
}
