/*
 * Robolectric tests of PbContractDetailUtil's static helpers: merging minute K-line bars into
 * longer periods, the position-direction label, moving foreign-market times into the device's
 * zone, and theme- and preference-dependent lookups. The time-zone test changes the JVM default
 * zone and a saved preference, so restoreZone puts the zone back after each test. The last test
 * leaves the theme black and the default line-trade price at DSJ.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PbContractDetailUtilTest {

    /**
     * Captured when the test instance is built, before any test changes the default, so it holds
     * the zone the runner started with.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefaultZone);
    }

    /**
     * Every price and size derives from n: close 100+n, high 110+n, low 90-n, volume n, amount
     * 10n. This lets each merged value be traced back to the bars it came from.
     */
    private static PbKLineRecord bar(int date, int time, int n) {
        PbKLineRecord bar = new PbKLineRecord();
        bar.date = date;
        bar.time = time;
        bar.close = 100 + n;
        bar.high = 110 + n;
        bar.low = 90 - n;
        bar.volume = n;
        bar.amount = 10 * n;
        return bar;
    }

    @Test
    public void mergesMinuteBarsByPeriodBreakingAtTheTradeDay() {
        // a night-session futures contract: 21:00-02:30, 09:00-15:00
        PbStockRecord futures = new PbStockRecord();
        // Two trading sections, the first crossing midnight, from 2100 to 230.
        futures.TradeFields = 2;
        futures.Start = new short[]{2100, 900};
        futures.End = new short[]{230, 1500};
        // Friday's day session, then Friday night, Saturday early and Monday, all trade day Monday
        ArrayList<PbKLineRecord> bars = new ArrayList<>(Arrays.asList(bar(20240112, 145800, 1), bar(20240112, 145900, 2),
                bar(20240112, 150000, 3), bar(20240112, 210100, 4), bar(20240113, 10000, 5), bar(20240115, 90100, 6),
                bar(20240115, 90200, 7)));

        // Period 12 gives pairs: 145800 and 145900 merge into one bar stamped 145900, with volume
        // 1+2=3, amount 30, and high 112, low 88 and close 102, all from the second bar. 150000
        // stays alone because Friday's trade day ends with it. Friday night's 210100 pairs with
        // Saturday's 10000, giving volume 4+5=9, since both count for Monday's trade day.
        ArrayList<PbKLineRecord> twoMinutes = PbContractDetailUtil.processHistoryMinutesKLine(bars, 12, futures);
        assertEquals(Arrays.asList(145900, 150000, 10000, 90200), times(twoMinutes));
        assertEquals(3, twoMinutes.get(0).volume);
        assertEquals(30.0, twoMinutes.get(0).amount, 0);
        assertEquals(111 + 1, twoMinutes.get(0).high);
        assertEquals(90 - 2, twoMinutes.get(0).low);
        assertEquals(102, twoMinutes.get(0).close);
        assertEquals(9, twoMinutes.get(2).volume);

        // the caller's bars stay as they were, so they can be merged again for another period
        assertEquals(4, bars.get(3).volume);
        // Period 13 groups by four. Friday's three bars end as a short group at 150000, and bars 4
        // to 7 form one bar stamped 90200 with volume 22 and the lowest low, 83.
        ArrayList<PbKLineRecord> fourMinutes = PbContractDetailUtil.processHistoryMinutesKLine(bars, 13, futures);
        assertEquals(Arrays.asList(150000, 90200), times(fourMinutes));
        assertEquals(4 + 5 + 6 + 7, fourMinutes.get(1).volume);
        assertEquals(90 - 7, fourMinutes.get(1).low);
    }

    private static ArrayList<Integer> times(ArrayList<PbKLineRecord> bars) {
        ArrayList<Integer> times = new ArrayList<>();
        for (PbKLineRecord bar : bars) {
            times.add(bar.time);
        }
        return times;
    }

    @Test
    public void positionFlagTellsDirectionAndTodayOnlyWhereTodayClosesApart() {
        // Field 503 of the position record: "1" gives the 今 suffix, a missing field gives 昨, and
        // "3" gives none, as the assertions below show.
        JSONObject today = new JSONObject();
        today.put("503", "1");
        JSONObject other = new JSONObject();
        other.put("503", "3");
        // By these cases, the first flag picks the side (多/空, or 权利/义务 when the second flag is
        // set), and an empty exchange gives the placeholder. Only the SHFE cases carry a
        // today/yesterday suffix; the DCE case and the INE case with 503 = 3 get none.
        assertEquals("----", PbContractDetailUtil.getJzFlagStr(true, false, "", today));
        assertEquals("权利", PbContractDetailUtil.getJzFlagStr(true, true, "DCE", today));
        assertEquals("空今", PbContractDetailUtil.getJzFlagStr(false, false, "SHFE", today));
        assertEquals("义务昨", PbContractDetailUtil.getJzFlagStr(false, true, "SHFE", new JSONObject()));
        assertEquals("多", PbContractDetailUtil.getJzFlagStr(true, false, "INE", other));
    }

    @Test
    public void foreignMarketTimesMoveIntoLocalTime() {
        // A fixed zone keeps the expected local times independent of the machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        PbStockRecord chicago = new PbStockRecord();
        chicago.HQRecord = new PbStockRecord.PbHQRecord();
        chicago.HQRecord.MarketID = 6100;
        chicago.HQRecord.nUpdateDate = 20240115;
        // 93000500 is 09:30:00.500. changeStockTimeZone moves it 14 hours ahead, to 233000500, on
        // the same date.
        chicago.HQRecord.nUpdateTime = 93000500;
        chicago.TradeFields = 1;
        chicago.Start = new short[]{830};
        chicago.End = new short[]{1515};

        PbTrendRecord winter = new PbTrendRecord();
        winter.date = 20240115;
        winter.time = 1200;
        // Trend times are HHMM: 12:00 on 15 January moves 14 hours ahead to 02:00, and the date
        // rolls to the 16th.
        PbContractDetailUtil.changeTrendTimeZone(chicago, new ArrayList<>(Arrays.asList(winter)));
        assertEquals(20240116, winter.date);
        assertEquals(200, winter.time);

        PbKLineRecord summer = bar(20240715, 93000, 1);
        // In July the shift is 13 hours: 09:30:00 becomes 22:30:00 on the same day.
        PbContractDetailUtil.changeKLineTimeZone(chicago, new ArrayList<>(Arrays.asList(summer)));
        assertEquals(20240715, summer.date);
        assertEquals(223000, summer.time);

        PbDealRecord deal = new PbDealRecord();
        deal.time = 93000;
        PbContractDetailUtil.changeDetailTimeZone(chicago, new ArrayList<>(Arrays.asList(deal)));
        // Deal records carry only a time, so either offset is accepted.
        assertTrue(deal.time == 223000 || deal.time == 233000);

        PbContractDetailUtil.changeStockTimeZone(chicago);
        assertEquals(20240115, chicago.HQRecord.nUpdateDate);
        assertEquals(233000500, chicago.HQRecord.nUpdateTime);
        // Session starts carry no date either, so 830 may become 2130 or 2230.
        assertTrue(chicago.Start[0] == 2130 || chicago.Start[0] == 2230);

        // with the time-zone display off, or for a home market, times stay
        PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", false);
        // With the preference off, the bar keeps 93000. The preference is then switched back on,
        // so the next case turns on the market id 4100 alone.
        PbKLineRecord kept = bar(20240715, 93000, 1);
        PbContractDetailUtil.changeKLineTimeZone(chicago, new ArrayList<>(Arrays.asList(kept)));
        assertEquals(93000, kept.time);
        PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true);
        chicago.HQRecord.MarketID = 4100;
        PbContractDetailUtil.changeKLineTimeZone(chicago, new ArrayList<>(Arrays.asList(kept)));
        assertEquals(93000, kept.time);
    }

    @Test
    public void themeDrawablesAndLineTradePrice() {
        // The default theme gives the plain icon; after changeTheme the black variant is returned.
        assertEquals(R.drawable.pb_position_qi, PbContractDetailUtil.getQiIconResId());
        PbThemeManager.getInstance().changeTheme("Theme_Black");
        assertEquals(R.drawable.pb_position_qi_black, PbContractDetailUtil.getQiIconResId());

        assertEquals("画线价(触发价)", PbContractDetailUtil.getLineTradePrice());
        // The setter is given lower case, yet the getter returns DSJ, and the label becomes 对手价.
        PbLineTradeUtil.setDefaultWTPrice("dsj");
        assertEquals("对手价", PbContractDetailUtil.getLineTradePrice());
        assertEquals("DSJ", PbLineTradeUtil.getDefaultWTPrice());
    }
}
