/*
 * Maps the Chinese period labels shown to the user onto period codes such as "1d", "day" or "15m",
 * and keeps the chosen code in period. The constructor fills four LinkedHashMaps, so each keeps
 * its insertion order. getLabels exposes the main labels, and each is… method classifies period by
 * checking whether it appears among a map's values. Callers set period directly; it starts as
 * "1d".
 */
package com.sollenex.android.stockchart.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 周期时间对照表
 */
public final class KlinePeriods {

    /**
     * 主要周期对比
     */
    public Map<String, String> mainLabels = new LinkedHashMap<String, String>();

    /**
     * 分钟周期
     */
    public Map<String, String> minuteLabels = new LinkedHashMap<String, String>();

    /**
     * Holds the six minute codes consulted by containsMinutePeriod and isMinutePeriod.
     */
    private Map<String, String> minutePeriods = new LinkedHashMap<String, String>();

    /**
     * K线周期
     */
    public Map<String, String> klinePeriods = new LinkedHashMap<String, String>();

    /**
     * Current period code read by every is… method; it holds a code such as "week", not a label.
     */
    public String period = "1d";

    public KlinePeriods(boolean weekly) {
        // The flag picks which branch fills mainLabels and minuteLabels; the other two maps are
        // filled after the branch, whatever the flag.
        if (weekly) {
            mainLabels.put("分时", "1d");
            mainLabels.put("五日", "5d");
            mainLabels.put("日K", "day");
            mainLabels.put("周K", "week");
            mainLabels.put("月K", "month");
            mainLabels.put("季K", "quarter");
            mainLabels.put("年K", "year");
            mainLabels.put("分钟", "more");


            minuteLabels.put("120分", "120m");
            minuteLabels.put("60分", "60m");
            minuteLabels.put("30分", "30m");
            minuteLabels.put("15分", "15m");
            minuteLabels.put("5分", "5m");
            minuteLabels.put("1分", "1m");
        } else {
            mainLabels.put("分时", "1d");
            mainLabels.put("五日", "5d");
            mainLabels.put("日K", "day");
            mainLabels.put("周K", "week");
            mainLabels.put("月K", "month");
            mainLabels.put("季K", "quarter");
            mainLabels.put("年K", "year");
            mainLabels.put("分钟", "more");

            minuteLabels.put("120分", "120m");
            minuteLabels.put("60分", "60m");
            minuteLabels.put("30分", "30m");
            minuteLabels.put("15分", "15m");
            minuteLabels.put("5分", "5m");
            minuteLabels.put("1分", "1m");
        }

        minutePeriods.put("1分", "1m");
        minutePeriods.put("5分", "5m");
        minutePeriods.put("15分", "15m");
        minutePeriods.put("30分", "30m");
        minutePeriods.put("60分", "60m");
        minutePeriods.put("120分", "120m");

        klinePeriods.put("日K", "day");
        klinePeriods.put("周K", "week");
        klinePeriods.put("月K", "month");
        klinePeriods.put("1分", "1m");
        klinePeriods.put("5分", "5m");
        klinePeriods.put("15分", "15m");
        klinePeriods.put("30分", "30m");
        klinePeriods.put("60分", "60m");
        klinePeriods.put("120分", "120m");
        klinePeriods.put("季K", "quarter");
        klinePeriods.put("年K", "year");
    }

    /**
     * 周期是否包含在分钟周期
     *
     * @param period 周期
     */
    public final boolean containsMinutePeriod(String period) {
        // Checks the given code rather than the current period; "30m" gives true and "day" gives
        // false.
        return minutePeriods.containsValue(period);
    }

    public final List<String> getLabels() {
        List<String> result = new ArrayList<String>();
        // A new list is built, so changing it leaves mainLabels intact; the order follows
        // insertion, starting with "分时" and ending with "分钟".
        result.addAll(mainLabels.keySet());
        return result;
    }

    public final boolean isDaily() {
        return TextUtils.equals("1d", period);
    }

    public final boolean isFiveDay() {
        return TextUtils.equals("5d", period);
    }

    public final boolean isMinutePeriod() {
        return minutePeriods.containsValue(period);
    }

    public final boolean isLabeledMinute() {
        return minuteLabels.containsValue(period);
    }

    public final boolean isKlinePeriod() {
        // "1d", "5d" and "more" are not values here, so this is false for them; "15m" gives true
        // here and also in isMinutePeriod.
        return klinePeriods.containsValue(period);
    }
}
