/*
 * Builds request tags in the form channel.userId.base.now, where base is lastResetTime. The static
 * calendar holds the day of the last reset, and buildRequestTag resets the base when today's day
 * of month in GMT+8 differs from it. onAppVisibilityChanged records when the app went to the
 * background and resets when it comes back after more than two minutes.
 */
package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.sollenex.android.base.settings.AppSettings;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.AccountManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 请求标记中的基准时间[lastResetTime]：
 * 1. 应用切回前台时，若距离切到后台已超过2分钟，则更新为当前时间[System.currentTimeMillis]。
 * 2. 日期变化时，同样更新为当前时间。
 */
public final class TimeHelper {
    /**
     * Stays 0 until the first background call, so the first foreground call always resets.
     */
    private static long pausedAt;

    /**
     * Stays 0 until the first reset.
     */
    private static long lastResetTime;

    public static final TimeZone CHINA_TIME_ZONE = TimeZone.getTimeZone("GMT+8");

    public static void resetClock(){
        lastResetTime = System.currentTimeMillis();
        // Moves the calendar to this reset, so later day checks compare against it.
        calendar.setTimeInMillis(lastResetTime);
    }

    public static String buildRequestTag(){
        String channelValue = AppSettings.getInstance().getChannel(ThemeManager.getInstance().getContext());
        String userIdValue = String.valueOf(AccountManager.getInstance().userId);
        Calendar tempCalendar = Calendar.getInstance(CHINA_TIME_ZONE);
        tempCalendar.setTimeInMillis(System.currentTimeMillis());
        // Compares only DAY_OF_MONTH. For example, a reset at 23:59 on the 5th followed by a call
        // at 00:01 on the 6th gives different days and a reset.
        boolean shouldReset = tempCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH);
        if(shouldReset){
            resetClock();
        }
        // Missing channel or user values become "--". The base is sent as 0 when
        // ThemeManager.enabled is false.
        return String.format("%s.%s.%s.%s",
                TextUtils.isEmpty(channelValue) ? "--" : channelValue,
                TextUtils.isEmpty(userIdValue) ? "--" : userIdValue,
                String.valueOf(ThemeManager.getInstance().enabled ? lastResetTime : 0L),
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Starts at the class-load time, which serves as the day to compare against until the first
     * reset.
     */
    private static Calendar calendar =
            Calendar.getInstance(CHINA_TIME_ZONE);



    public static void onAppVisibilityChanged(boolean foreground) {
        if (!foreground){
            pausedAt = System.currentTimeMillis();
        }else if ((System.currentTimeMillis() - pausedAt) > 2 * 60 * 1000) {
            resetClock();
        }
    }
}
