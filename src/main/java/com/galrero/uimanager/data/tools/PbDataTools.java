package com.galrero.uimanager.data.tools;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Market helpers.
 */
public class PbDataTools {

    /**
     * Whether a trade node's see-through supervision type (its PPFType) is the FM trading system's,
     * whose terminal record is collected through the UserApi SDK.
     */
    public static boolean isFM(String ppfType) {
        return "FM".equalsIgnoreCase(ppfType);
    }

    /**
     * Whether the market is a foreign one (外盘): the markets given a time zone in the section
     * wpMarketTimeZone of the shipped configuration.
     */
    public static boolean isWPMarket(short marketId) {
        return !getWPTimeZone(marketId).isEmpty();
    }

    private static String getWPTimeZone(short marketId) {
        return PbGlobalData.getInstance().readFromConfigCenter("wpMarketTimeZone", String.valueOf(marketId));
    }

    /**
     * Moves a foreign market's time of day, given in the market's own time zone on the day of
     * date (today when date is null), into this device's time zone, daylight saving time included.
     * date is moved to the local day of the result. Other markets' times, and all times while the
     * time-zone display setting (PbKey_WaiPan_Time_Zone) is off, come back as they are, unless
     * ignoreSetting is true.
     */
    public static int getZoneTime(short marketId, int time, PbTimeZone.ENUM_LOCAL_TIME_FORMAT format, boolean ignoreSetting, Date date) {
        String zone = getWPTimeZone(marketId);
        if (zone.isEmpty() || (!ignoreSetting
                && !PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true))) {
            return time;
        }
        // the part below minutes: none, seconds, or seconds and milliseconds
        int scale = format == PbTimeZone.ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMM ? 1
                : format == PbTimeZone.ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMMSS ? 100 : 100000;
        int hhmm = time / scale;
        Calendar local = Calendar.getInstance();
        local.setTime(date == null ? new Date() : date);
        Calendar market = Calendar.getInstance(TimeZone.getTimeZone(zone));
        market.clear();
        market.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH), hhmm / 100, hhmm % 100);
        local.setTimeInMillis(market.getTimeInMillis());
        if (date != null) {
            date.setTime(local.getTimeInMillis());
        }
        return (local.get(Calendar.HOUR_OF_DAY) * 100 + local.get(Calendar.MINUTE)) * scale + time % scale;
    }
}
