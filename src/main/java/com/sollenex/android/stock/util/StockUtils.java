package com.sollenex.android.stock.util;

import android.text.TextUtils;

import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.stock.model.StockQuoteV4;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Market checks and price helpers of the watchlist and the order screens.
 */
public final class StockUtils {
    private StockUtils() {
    }

    /** The market code of a watchlist row: 106 US, 116 Hong Kong, 1 Shanghai/Shenzhen. */
    public static final class StockInfo {
        public int mMarket;
    }

    public static boolean isUS(int type) {
        return StockTypeUtils2.isUs(type);
    }

    public static boolean isHK(int type) {
        return StockTypeUtils2.isHk(type);
    }

    public static boolean isHS(int type) {
        return StockTypeUtils2.isHsType(type);
    }

    public static StockInfo getStockInfo(StockQuoteV4 quote) {
        StockInfo info = new StockInfo();
        info.mMarket = isUS(quote.getType()) ? 106 : isHK(quote.getType()) ? 116 : 1;
        return info;
    }

    /** Weekdays 9:15-11:30 and 13:00-15:00, Beijing time. */
    public static boolean isHuShenTradingPeriod() {
        int m = minuteOfTradingDay("Asia/Shanghai");
        return (m >= 9 * 60 + 15 && m <= 11 * 60 + 30) || (m >= 13 * 60 && m <= 15 * 60);
    }

    /** Weekdays 9:30-16:00, New York time. */
    public static boolean isUSTradingPeriod() {
        int m = minuteOfTradingDay("America/New_York");
        return m >= 9 * 60 + 30 && m <= 16 * 60;
    }

    private static int minuteOfTradingDay(String zone) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return -1;
        }
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * The tick at a price. rule lists price bands as "upper:tick" pairs split by ";", e.g.
     * "0.25:0.001;0.5:0.005;10:0.01": a price below a band's upper bound takes its tick, a price
     * past the last band the last tick. No rule gives tickSize.
     */
    public static double parseTickSize(String rule, double tickSize, double price) {
        if (TextUtils.isEmpty(rule)) {
            return tickSize;
        }
        double tick = tickSize;
        for (String band : rule.split(";")) {
            String[] pair = band.split(":");
            tick = Double.parseDouble(pair[1]);
            if (price < Double.parseDouble(pair[0])) {
                break;
            }
        }
        return tick;
    }

    /** As above, at value; an empty value (0) takes the tick at the reference price. */
    public static double parseTickSize(String rule, double tickSize, double referencePrice, double value) {
        return parseTickSize(rule, tickSize, value > 0 ? value : referencePrice);
    }

    /** The price at the nearest tick, with the tick's decimals, e.g. (0.05, 10.03) gives "10.05". */
    public static String convertPrice(double tickSize, double price) {
        return StockTypeUtils2.roundToTick(tickSize, price);
    }

    public static String convertPrice(double price) {
        return convertPrice(0.01, price);
    }

    /** The value without trailing zeros, e.g. 10.50 gives "10.5" and 3.0 gives "3". */
    public static String formatDoubleValue(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
