package com.sollenex.android.base.util;

import android.content.Context;

import com.sollenex.android.common.json.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the lists and detail screens, in the device's time zone.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** A list label: seconds or minutes ago, "今天 HH:mm", "MM-dd HH:mm", or with the year when older. */
    public static String format(Date date, Context context) {
        return DateUtils2.formatRelativeTime(date);
    }

    /** The full minute, "yyyy-MM-dd HH:mm", as the detail screens show it. */
    public static String formatTime(Date date, Context context) {
        return DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(long time) {
        return formatTime(new Date(time));
    }

    public static String formatTime(Date date) {
        return DateUtils2.formatDate(date, "HH:mm");
    }

    public static String formatTime(Date date, String pattern) {
        return DateUtils2.formatDate(date, pattern);
    }

    /** "yyyy-MM-dd" of a millisecond time. */
    public static String formatDate(long time) {
        return DateUtils2.formatDate(new Date(time), "yyyy-MM-dd");
    }

    /** A compact "yyyyMMdd" date as "yyyy-MM-dd"; other texts stay as they are. */
    public static String formatDate(String date) {
        return DateUtils2.formatCompactDate(date);
    }

    /** "HH:mm:ss" of a millisecond time. */
    public static String formatDetailDate(long time) {
        return DateUtils2.formatDate(new Date(time), "HH:mm:ss");
    }

    public static boolean isSameDay(long first, long second) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return day.format(new Date(first)).equals(day.format(new Date(second)));
    }

    /** The month of a Calendar.MONTH value (0 for January) as "1月" to "12月". */
    public static String formatMonth(int month) {
        return String.format(Locale.CHINA, "%d月", month + 1);
    }
}
