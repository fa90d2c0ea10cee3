/*
 * Helpers for the contract detail screen. The first merges consecutive minute K-line bars into
 * wider bars, without crossing a trade day. Others pick a black-theme or default drawable, build
 * the position direction label from push data, and read and write display settings under the
 * "MySettingConfig" preference group. The rest shift trend, K-line, deal and quote times for
 * markets that PbDataTools.isWPMarket accepts, using PbDataTools.getZoneTime. All methods are
 * static and the class keeps no state of its own: settings persist only through
 * PbPreferenceEngine, and the time-zone methods rewrite the passed records in place.
 */
package com.galrero.pbmobile.stockdetail.util;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbAppConstants;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbTimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.minidev.json.JSONObject;

/**
 * 合约详情的工具类<br>
 * 把一些公共的方法抽取到此
 */

public class PbContractDetailUtil {

    /**
     * 取得历史分钟K线
     * @param period:周期类型
     */
    public static ArrayList<PbKLineRecord> processHistoryMinutesKLine(ArrayList<PbKLineRecord> list, int period,
                                                                      PbStockRecord stockRecord){
        // A null or empty list, or a null stockRecord (checked next), returns null rather than an
        // empty list, so callers must check the result for null.
        if (list == null || list.size() <= 0) {
            return null;
        }
        if(stockRecord == null){
            return null;
        }

        // 每根合成K线包含的原始K线根数
        int splitCount;
        // Period 7 or 9 merges 3 source bars, 10 merges 6, 12 or 15 merges 2, and 13 merges 4. Any
        // other period uses 1, so each source bar becomes its own output bar.
        switch (period){
            case 7:
            case 9:
                splitCount = 3;
                break;
            case 10:
                splitCount = 6;
                break;
            case 12:
            case 15:
                splitCount = 2;
                break;
            case 13:
                splitCount = 4;
                break;
            default: splitCount = 1;
        }

        ArrayList<PbKLineRecord> result = new ArrayList<PbKLineRecord>();
        // The first group starts as a copy of the first bar with volume, amount and volSell
        // zeroed. When the loop's first pass folds that same bar in again, its totals are then
        // counted once, not twice.
        PbKLineRecord scaleItem = new PbKLineRecord();
        scaleItem.Copy(list.get(0));
        scaleItem.volume = 0;
        scaleItem.amount = 0;
        scaleItem.volSell = 0;
        int length = list.size();
        // count is how many source bars are already merged into scaleItem.
        int count = 0;
        for (int i = 0; i < length; i++) {
            // A bar joins the current group only while it is on the same trade day as the group
            // and the group holds fewer than splitCount bars; otherwise the group is closed.
            // Example with splitCount 3 and five bars on one day: bars 0 to 2 form one group, and
            // bars 3 and 4 form a shorter second group, added by the last-bar check below.
            if (PbKDateTools.same_trade_day(scaleItem, list.get(i), stockRecord) && count < splitCount) {
                ++count;
                // The merged bar takes date, time, close, clearPrice, ccl, raiseNum and fallNum
                // from the latest bar, the highest high and lowest low, and the sums of volume,
                // volSell and amount. Fields not set here keep the values of the group's first
                // bar.
                scaleItem.date = list.get(i).date;
                scaleItem.time = list.get(i).time;
                scaleItem.close = list.get(i).close;
                scaleItem.clearPrice = list.get(i).clearPrice;
                scaleItem.ccl = list.get(i).ccl;
                scaleItem.high = Math.max(scaleItem.high, list.get(i).high);
                scaleItem.low = Math.min(scaleItem.low, list.get(i).low);
                scaleItem.volume += list.get(i).volume;
                scaleItem.volSell += list.get(i).volSell;
                scaleItem.amount += list.get(i).amount;
                scaleItem.raiseNum = list.get(i).raiseNum;
                scaleItem.fallNum = list.get(i).fallNum;
            } else {
                result.add(scaleItem);
                // The new group starts from a copy of this bar, so merging leaves the caller's
                // list as it is.
                scaleItem = new PbKLineRecord();
                scaleItem.Copy(list.get(i));
                // count restarts at 1 because the current bar is already inside the new group.
                count = 1;
            }

            // After the last bar the open group is added whichever branch ran, so a trailing
            // partial group, or a group just started by the last bar, is still returned.
            if (i >= length - 1) {
                result.add(scaleItem);
            }
        }

        return result;
    }

    /**
     * Like every drawable getter below, this reads the theme at call time and returns the black
     * variant only while isBlackTheme is true, so views need to call again after a theme change.
     */
    public static int getAddSelfBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resID = isBlack?R.drawable.pb_detail_add_self_black:
                R.drawable.pb_detail_add_self;
        return resID;
    }

    public static int getMoreBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resID = isBlack?R.drawable.pb_detail_bottom_more_black:
                R.drawable.pb_detail_bottom_more;
        return resID;
    }

    public static int getDeleteSelfBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resID = isBlack?R.drawable.pb_detail_button_delete_btn_black:
                R.drawable.pb_detail_button_delete_btn;
        return resID;
    }

    public static int getTradeBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resID = isBlack?R.drawable.pb_detail_jy_icon_black:
                R.drawable.pb_detail_jy_icon;
        return resID;
    }

    public static int getShareBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resID = isBlack?R.drawable.pb_hq_detail_share_button_black:
                R.drawable.pb_hq_detail_share_button;
        return resID;
    }

    public static int getMoreAddSelfBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resIds = isBlack?R.drawable.pb_detail_bottom_pop_delete_self_black
                :R.drawable.pb_detail_bottom_pop_delete_self;

        return resIds;
    }

    public static int getMoreTJDBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resIds = isBlack?R.drawable.pb_hq_detail_tiaojiandan_selector_black
                : R.drawable.pb_hq_detail_tiaojiandan_selector;
        return resIds;
    }

    public static int getMoreAlertBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resIds = isBlack? R.drawable.pb_hq_detail_yujing_selector_black
                :R.drawable.pb_hq_detail_yujing_selector;
        return resIds;
    }

    public static int getMoreBackgroundResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resId = isBlack?R.drawable.pb_bottom_menu_bg_black:R.drawable.pb_bottom_menu_bg;
        return resId;
    }

    public static int getLandscapeAddSelfBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resId = isBlack?R.drawable.pb_hq_detail_landscape_add_self_black
                :R.drawable.pb_hq_detail_landscape_add_self;
        return resId;
    }

    public static int getLandscapeDeleteSelfBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resId = isBlack?R.drawable.pb_hq_detail_landscape_delete_self_black
                :R.drawable.pb_hq_detail_landscape_delete_self;
        return resId;
    }

    public static int getLandscapeTradeBtnResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resId = isBlack?R.drawable.pb_hq_detail_landscape_trade_black
                :R.drawable.pb_hq_detail_landscape_trade;
        return resId;
    }


    public static int getKMKMPopItemResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resId = isBlack?R.drawable.pb_quick_trade_btn_selector_black
                :R.drawable.pb_quick_trade_btn_selector;
        return resId;
    }

    public static int getQiIconResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resId = isBlack?R.drawable.pb_position_qi_black:R.drawable.pb_position_qi;
        return resId;
    }

    public static int getBaoIconResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resId = isBlack?R.drawable.pb_position_bao_black:R.drawable.pb_position_bao;
        return resId;
    }

    public static int getBeiIconResId(){
        boolean isBlack = PbThemeManager.getInstance().isBlackTheme();
        int resId = isBlack?R.drawable.pb_position_bei_black:R.drawable.pb_position_bei;
        return resId;
    }

    /**
     * 昨今
     * @param isDuoUnit true-多 false-空
     * @param market 市场号
     * @param item push数据
     */
    public static String getJzFlagStr(boolean isDuoUnit, boolean isOptionPos, String market, JSONObject item) {
        String temp = "";
        // Without a market or push item the label is the placeholder "----".
        if (TextUtils.isEmpty(market) || item == null) {
            return "----";
        }

        // Only markets accepted by IsTradeMarketSupportPingJin get the 昨/今 suffix; others get just
        // the direction word.
        boolean isWP = PbTradeData.IsTradeMarketSupportPingJin(market);
        if (isOptionPos) {
            temp = isDuoUnit ? "权利" : "义务";
        }else {
            temp = isDuoUnit ? "多" : "空";
        }

        if (isWP) {
            // jzFlag defaults to 2 when field "503" is absent, so a missing field shows 昨.
            // Example: a long non-option position with "1" gives "多今", and any value other than 1
            // or 2 gives plain "多".
            int jzFlag = 2;
            String porForgentFlag = item.getAsString("503");
            if (porForgentFlag != null) {
                jzFlag = PbSTD.StringToInt(porForgentFlag);
            }

            if (jzFlag == 2) {
                temp += "昨";
            } else if (jzFlag == 1) {
                temp += "今";
            } else {
                temp += "";
            }
        }

        return temp;
    }

    /**
     * The band high/low price setting is on until the user saves false.
     */
    public static boolean isBandHighLowPriceOpen(){
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "BandHighLowPriceSetting", true);
    }

    public static void saveBandHighLowPriceOpen(boolean open){
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "BandHighLowPriceSetting", open);
    }

    public static int getBandHighLowPriceBandRate(){
        // Until a rate has been saved, PbAppConstants.DEFAULT_BAND_RATE is returned.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "band_highlow_rate_value", PbAppConstants.DEFAULT_BAND_RATE);
    }

    public static void saveBandHighLowPriceBandRate(int rate){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "band_highlow_rate_value", rate);
    }

    public static void saveKLineWidthAfterScale(int width){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "PREF_KEY_KLINE_SCALE_WIDTH", width);
    }

    public static int getKLineWidthAfterScale(){
        // A width of 15 is used until a scaled width has been saved.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "PREF_KEY_KLINE_SCALE_WIDTH", 15);
    }

    /**
     * 打开横屏下方的副图
     */
    public static void openLandscapeSubView(){
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_LANDSCAPE_SUBVIEW_SHOW", true);
    }

    /**
     * 关闭横屏下方的副图
     */
    public static void closeLandscapeSubView(){
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_LANDSCAPE_SUBVIEW_SHOW", false);
    }

    /**
     * 取得横屏下方副图是否已经开启
     */
    public static boolean isLandscapeSubViewShow(){
        // Defaults to true, so the landscape sub chart shows until closeLandscapeSubView is
        // called.
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_LANDSCAPE_SUBVIEW_SHOW", true);
    }

    /**
     * Returns the name of the price item whose itemId matches the stored default, ignoring case,
     * and writes the matched itemId back as the default. If nothing matches, the literal
     * "画线价(触发价)" is returned and the stored default is left untouched.
     */
    public static String getLineTradePrice(){
        String priceId = PbLineTradeUtil.getDefaultWTPrice();
        ArrayList<PbChoiceItem> items = PbLineTradeUtil.getPriceItems();
        String name = "画线价(触发价)";
        for(PbChoiceItem item:items){
            if(item.itemId.equalsIgnoreCase(priceId)){
                name = item.itemName;
                PbLineTradeUtil.setDefaultWTPrice(item.itemId);
                break;
            }
        }
        return name;
    }

    /**
     * 夏令时处理 分时图
     */
    public static void changeTrendTimeZone(PbStockRecord stockRecord, ArrayList<PbTrendRecord> mTrendList) {
        // Missing records or list end the call with nothing changed; markets not accepted by
        // isWPMarket are also left untouched.
        if (stockRecord == null || stockRecord.HQRecord == null || mTrendList == null) {
            return;
        }
        // 处理海外市场的夏令时
        if (PbDataTools.isWPMarket(stockRecord.HQRecord.MarketID)) {
            for (int i = 0; i < mTrendList.size(); i++) {
                PbTrendRecord record = mTrendList.get(i);
                // record.date is read as a yyyyMMdd number and parsed so that getZoneTime converts
                // the HHMM time against that record's own day.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String datetime = String.valueOf(record.date);
                if (TextUtils.isEmpty(datetime)) {
                    continue;
                }
                try {
                    Date date = format.parse(datetime);
                    if (date != null) {
                        record.time = PbDataTools.getZoneTime(stockRecord.HQRecord.MarketID, record.time, PbTimeZone.ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMM, false, date);
                        // The date is rebuilt from the Date object after it has been passed to
                        // getZoneTime, in the same yyyyMMdd pattern.
                        record.date = Integer.parseInt(format.format(date));
                    }
                } catch (Exception e) {
                    PbLog.e("TimeZone", "change trend line daylight time zone error");
                }
            }
        }
    }

    /**
     * 夏令时处理 K线
     */
    public static void changeKLineTimeZone(PbStockRecord stockRecord, ArrayList<PbKLineRecord> mTrendList) {
        if (stockRecord == null || stockRecord.HQRecord == null || mTrendList == null) {
            return;
        }
        // 处理海外市场的夏令时
        if (PbDataTools.isWPMarket(stockRecord.HQRecord.MarketID)) {
            for (int i = 0; i < mTrendList.size(); i++) {
                PbKLineRecord record = mTrendList.get(i);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String datetime = String.valueOf(record.date);
                if (TextUtils.isEmpty(datetime)) {
                    continue;
                }
                try {
                    Date date = format.parse(datetime);
                    if (date != null) {
                        // Same steps as the trend version, but K-line times are converted in
                        // HHMMSS form instead of HHMM.
                        record.time = PbDataTools.getZoneTime(stockRecord.HQRecord.MarketID, record.time, PbTimeZone.ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMMSS, false, date);
                        record.date = Integer.parseInt(format.format(date));
                    }
                } catch (Exception e) {
                    PbLog.e("TimeZone", "change kline daylight time zone error");
                }
            }
        }
    }


    /**
     * 夏令时处理
     */
    public static void changeDetailTimeZone(PbStockRecord stockRecord, ArrayList<PbDealRecord> mDealList) {
        if (stockRecord == null || stockRecord.HQRecord == null || mDealList == null) {
            return;
        }
        // 处理海外市场的夏令时
        if (PbDataTools.isWPMarket(stockRecord.HQRecord.MarketID)) {
            for (int i = 0; i < mDealList.size(); i++) {
                PbDealRecord record = mDealList.get(i);
                // Deal times are converted against the current date, not against a date taken from
                // each record.
                record.time = PbDataTools.getZoneTime(stockRecord.HQRecord.MarketID, record.time, PbTimeZone.ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMMSS, false, new Date());
            }
        }
    }


    /**
     * 夏令时处理
     */
    public static void changeStockTimeZone(PbStockRecord stockRecord) {
        if (stockRecord == null || stockRecord.HQRecord == null) {
            return;
        }
        // 处理海外市场的夏令时
        if (PbDataTools.isWPMarket(stockRecord.HQRecord.MarketID)) {
            // The update time is converted in HHMMSSSSS form against nUpdateDate, and nUpdateDate
            // is rebuilt from that Date.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String datetime = String.valueOf(stockRecord.HQRecord.nUpdateDate);
            if (TextUtils.isEmpty(datetime)) {
                return;
            }
            try {
                Date date = format.parse(datetime);
                if (date != null) {
                    stockRecord.HQRecord.nUpdateTime = PbDataTools.getZoneTime(stockRecord.HQRecord.MarketID, stockRecord.HQRecord.nUpdateTime, PbTimeZone.ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMMSSSSS, false, date);
                    datetime = format.format(date);
                    stockRecord.HQRecord.nUpdateDate = Integer.parseInt(datetime);
                    // Only the first TradeFields entries of Start and End are converted. They use
                    // HHMM form with a null date and are narrowed back to short.
                    for (int i=0; i<stockRecord.TradeFields; ++i){
                        stockRecord.Start[i] = (short) PbDataTools.getZoneTime(stockRecord.HQRecord.MarketID, stockRecord.Start[i], PbTimeZone.ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMM, false, null);
                        stockRecord.End[i] = (short) PbDataTools.getZoneTime(stockRecord.HQRecord.MarketID, stockRecord.End[i], PbTimeZone.ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMM, false, null);
                    }
                }
            } catch (Exception e) {
                // An exception leaves any fields converted before it changed and the rest as they
                // were.
                PbLog.e("TimeZone", "change hq push daylight time zone error");
            }
        }
    }


}
