package com.galrero.pbmobile.stockdetail.util;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;

import java.util.ArrayList;

/**
 * Trading from drawn lines (可视化画线): the price an order made from a line is sent at, kept in
 * MySettingConfig by its item id.
 */
public class PbLineTradeUtil {

    public static ArrayList<PbChoiceItem> getPriceItems() {
        ArrayList<PbChoiceItem> items = new ArrayList<PbChoiceItem>();
        items.add(new PbChoiceItem("HXJ", "画线价(触发价)"));
        items.add(new PbChoiceItem("DSJ", "对手价"));
        items.add(new PbChoiceItem("ZXJ", "最新价"));
        items.add(new PbChoiceItem("GDJ", "挂单价"));
        return items;
    }

    public static String getDefaultWTPrice() {
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", "PREF_KEY_LINE_TRADE_WT_PRICE", "HXJ");
    }

    public static void setDefaultWTPrice(String itemId) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PREF_KEY_LINE_TRADE_WT_PRICE", itemId);
    }
}
