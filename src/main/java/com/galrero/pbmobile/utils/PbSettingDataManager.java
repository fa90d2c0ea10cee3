package com.galrero.pbmobile.utils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * The market detail settings kept in MySettingConfig: the price the quick-trade (快码快平) buttons
 * order at, for stock options and for futures, as an index into the price types.
 */
public class PbSettingDataManager {

    public static String[] sKmkmPriceTypesGPQQ = {"对手价", "最新价", "挂单价"};
    public static String[] sKmkmPriceTypesQH = {"对手价", "最新价", "挂单价", "市价"};

    public static int getGPQQKmkmPriceIndex() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "PREF_KEY_GPQQ_KMKM_PRICE", 0);
    }

    public static void setGPQQKmkmPriceIndex(int index) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "PREF_KEY_GPQQ_KMKM_PRICE", index);
    }

    public static int getQhKmkmPriceIndex() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "PREF_KEY_QH_KMKM_PRICE", 0);
    }

    public static void setQhKmkmPriceIndex(int index) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "PREF_KEY_QH_KMKM_PRICE", index);
    }
}
