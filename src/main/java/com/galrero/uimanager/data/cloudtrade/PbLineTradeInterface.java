package com.galrero.uimanager.data.cloudtrade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The line trades (划线条件单) the cloud-trade server keeps.
 */
public class PbLineTradeInterface {

    /**
     * The line trades of contract pbCode in the server's list: each entry's conditionValue
     * (TriggerPrice, Count, IsBuy, Stock) with the entry's "id".
     */
    public static List<JSONObject> parseLineTrades(String pbCode, JSONArray list) {
        List<JSONObject> lineTrades = new ArrayList<>();
        for (Object entry : list) {
            Object value = JSONValue.parse(((JSONObject) entry).getAsString("conditionValue"));
            Object stock = value instanceof JSONObject ? JSONValue.parse(((JSONObject) value).getAsString("Stock")) : null;
            if (stock instanceof JSONObject && pbCode.equals(((JSONObject) stock).getAsString("PBCode"))) {
                ((JSONObject) value).put("id", ((JSONObject) entry).getAsString("id"));
                lineTrades.add((JSONObject) value);
            }
        }
        return lineTrades;
    }
}
