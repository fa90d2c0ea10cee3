package com.galrero.uimanager.data;

import java.util.Arrays;

/**
 * Trade data and the rules of the trade markets.
 */
public class PbTradeData {

    /**
     * Whether the trade market closes today's and yesterday's positions apart (平今/平昨): the
     * markets listed in tradeSupport/pingJinMarket of the shipped configuration.
     */
    public static boolean IsTradeMarketSupportPingJin(String market) {
        return Arrays.asList(PbGlobalData.getInstance().readFromConfigCenter("tradeSupport", "pingJinMarket").split(",")).contains(market);
    }
}
