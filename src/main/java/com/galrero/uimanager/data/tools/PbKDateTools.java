package com.galrero.uimanager.data.tools;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.Calendar;

/**
 * Dates of K-line bars.
 */
public class PbKDateTools {

    /**
     * Whether two bars fall on the same trade day of the contract.
     */
    public static boolean same_trade_day(PbKLineRecord first, PbKLineRecord second, PbStockRecord stockRecord) {
        return tradeDay(first, stockRecord) == tradeDay(second, stockRecord);
    }

    /**
     * A contract whose first session opens later in the day than its last one closes trades at
     * night: from that opening on, a bar belongs to the next trade day. A trade day is a weekday,
     * so a bar on a Saturday or Sunday (a Friday night session) belongs to the Monday.
     */
    private static int tradeDay(PbKLineRecord record, PbStockRecord stockRecord) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(record.date / 10000, record.date / 100 % 100 - 1, record.date % 100);
        int fields = stockRecord.TradeFields;
        if (fields > 0 && stockRecord.Start[0] > stockRecord.End[fields - 1] && record.time / 100 >= stockRecord.Start[0]) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }
}
