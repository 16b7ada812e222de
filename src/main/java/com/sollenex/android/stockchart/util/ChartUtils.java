package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.sollenex.android.stockchart.model.StockChartParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Chart helpers: dp and screen sizes, price, volume, percent and time texts, and the trading-time
 * and stock-type checks of the chart and order book. Types are the quote's type codes (the
 * params' index): 11 and 12 are A shares (12 their index), 30 to 34 Hong Kong (31 its index),
 * 26 to 28 futures, 3 a US index, 80 a type quoted without an order book; the rest are US.
 */
public final class ChartUtils {

    private ChartUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    /**
     * Decimals follow the tick size: 0.01 gives 2, 0.001 gives 3, 1 gives 0; no tick gives 2.
     */
    public static String formatPrice(double tickSize, double price) {
        int digits = tickSize <= 0 ? 2 : Math.max(0, BigDecimal.valueOf(tickSize).stripTrailingZeros().scale());
        return String.format("%." + digits + "f", price);
    }

    public static String formatPriceChange(double tickSize, double change, boolean signed) {
        String text = formatPrice(tickSize, change);
        return signed && change > 0 ? "+" + text : text;
    }

    /**
     * Example: 1.234 gives "+1.23%", -0.5 gives "-0.50%", 0 gives "0.00%".
     */
    public static String formatPercent(double percent) {
        String text = String.format("%.2f%%", percent);
        return percent > 0 ? "+" + text : text;
    }

    public static DecimalFormat getPriceFormat(String symbol) {
        // Hong Kong codes are all digits and priced in three decimals.
        return new DecimalFormat(symbol != null && symbol.matches("\\d{5}") ? "0.000" : "0.00");
    }

    /**
     * Large numbers in 万 (1e4) and 亿 (1e8) with the given decimals: 12345 gives "1.23万".
     */
    private static String inUnits(double value, int decimals) {
        double abs = Math.abs(value);
        if (abs >= 1e8) {
            return String.format("%." + decimals + "f亿", value / 1e8);
        } else if (abs >= 1e4) {
            return String.format("%." + decimals + "f万", value / 1e4);
        }
        return String.format("%.0f", value);
    }

    public static String formatVolume(double volume) {
        return inUnits(volume, 2);
    }

    /**
     * Volume of a lot-counted type is shown in lots first.
     */
    public static String formatVolume(StockChartParams stock, double volume) {
        if (isLotVolume(stock.index) && stock.period > 0) {
            volume /= stock.period;
        }
        return formatVolume(volume);
    }

    public static String formatAmount(double amount) {
        return inUnits(amount, 1);
    }

    public static String formatNumber(double number) {
        return Math.abs(number) >= 1e4 ? inUnits(number, 2) : String.format("%.2f", number);
    }

    public static String formatTime(String pattern, String timeZone, long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(timestamp));
    }

    private static Calendar calendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    public static int getMinuteOfDay(long timestamp) {
        Calendar calendar = calendar(timestamp);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static boolean isAtTime(long timestamp, int hour, int minute) {
        return getMinuteOfDay(timestamp) == hour * 60 + minute;
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = calendar(first);
        Calendar b = calendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(long first, long second) {
        Calendar a = calendar(first);
        Calendar b = calendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /**
     * Sessions as [open, close) minutes of the local day: A shares 9:30-11:30 and 13:00-15:00, Hong
     * Kong 9:30-12:00 and 13:00-16:00, the others 9:30-16:00.
     */
    static int[] sessions(int type) {
        if (isAShare(type)) {
            return new int[]{570, 690, 780, 900};
        }
        return isHongKong(type) ? new int[]{570, 720, 780, 960} : new int[]{570, 960};
    }

    /**
     * Minutes of one trading day, plus the closing point: 241 for A shares.
     */
    public static int getTradingMinutes(int type) {
        int[] s = sessions(type);
        int minutes = 1;
        for (int i = 0; i < s.length; i += 2) {
            minutes += s[i + 1] - s[i];
        }
        return minutes;
    }

    private static Calendar marketTime(StockChartParams stock, long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(stock.getTimeZone()));
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static boolean isWeekend(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * A suspended stock, a weekend or a time outside the market's sessions is not trading.
     */
    public static boolean isTradingAt(StockChartParams stock, long time) {
        Calendar calendar = marketTime(stock, time);
        if (stock.isSuspended() || isWeekend(calendar)) {
            return false;
        }
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int[] s = sessions(stock.index);
        for (int i = 0; i < s.length; i += 2) {
            if (minute >= s[i] && minute < s[i + 1]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTrading(StockChartParams stock) {
        return isTradingAt(stock, System.currentTimeMillis());
    }

    /**
     * Milliseconds left to the morning open within the half hour before it on a weekday, else 0.
     */
    public static long getOpenCountDownAt(StockChartParams stock, long time) {
        Calendar calendar = marketTime(stock, time);
        if (isWeekend(calendar)) {
            return 0;
        }
        Calendar open = (Calendar) calendar.clone();
        open.set(Calendar.HOUR_OF_DAY, sessions(stock.index)[0] / 60);
        open.set(Calendar.MINUTE, sessions(stock.index)[0] % 60);
        open.set(Calendar.SECOND, 0);
        open.set(Calendar.MILLISECOND, 0);
        long left = open.getTimeInMillis() - time;
        return left > 0 && left <= 30 * 60 * 1000L ? left : 0;
    }

    public static long getOpenCountDown(StockChartParams stock) {
        return getOpenCountDownAt(stock, System.currentTimeMillis());
    }

    static boolean isAShare(int type) {
        return type == 11 || type == 12;
    }

    static boolean isHongKong(int type) {
        return type >= 30 && type <= 34;
    }

    public static boolean isIndex(int type) {
        return type == 3 || type == 12 || type == 31;
    }

    public static boolean isFuture(int type) {
        return type >= 26 && type <= 28;
    }

    /**
     * A-share volumes count shares but are shown in lots.
     */
    public static boolean isLotVolume(int type) {
        return isAShare(type);
    }

    public static boolean isLotTraded(int type) {
        return isLotVolume(type);
    }

    public static boolean hasLotSize(int type) {
        return isLotVolume(type);
    }

    /**
     * An index has no five price levels.
     */
    public static boolean lacksWudang(int type) {
        return isIndex(type);
    }

    /**
     * US quotes carry only the best bid and ask, no order book.
     */
    public static boolean lacksOrderBook(int type) {
        return !isAShare(type) && !isHongKong(type) && !isFuture(type);
    }

    public static boolean lacksBidAsk(int type) {
        return type == 80;
    }

    /**
     * A-share trade details are always there; other stocks need them made available.
     */
    public static boolean isDetailSupported(int type, boolean detailAvailable) {
        return !isIndex(type) && (isAShare(type) || detailAvailable);
    }

    /**
     * The order book beside the small chart: A shares always, other order-book types when enabled.
     */
    public static boolean isPankouVisible(int type, boolean enabled) {
        return !lacksWudang(type) && !lacksBidAsk(type) && (isAShare(type) || enabled && !lacksOrderBook(type));
    }

    public static boolean isPankouPickerEnabled(int type, boolean enabled) {
        return isPankouVisible(type, enabled);
    }

    /**
     * An index has no average price line.
     */
    public static boolean showsAveragePrice(int type) {
        return !isIndex(type);
    }
}
