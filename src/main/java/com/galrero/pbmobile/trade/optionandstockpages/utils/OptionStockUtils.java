package com.galrero.pbmobile.trade.optionandstockpages.utils;

import net.minidev.json.JSONArray;

public class OptionStockUtils {

    /** Whether the list is null or has no rows. */
    public static boolean isEmpty(JSONArray array) {
        return array == null || array.isEmpty();
    }
}
