/*
 * String formatting helpers: joining strings, two-decimal numbers, compact counts and amounts with
 * 万/亿 units, a styled reward label and signed percentages. Each method is static and keeps no
 * state.
 */
package com.sollenex.android.base.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.sollenex.android.community.RoundedTagSpan;

import java.util.Collection;
import java.util.Locale;

public final class TextFormatter {

    /**
     * Adds the separator after each element but the last, by comparing a counter with size(). An
     * empty collection gives "".
     */
    public static String join(Collection<String> strings, String separator) {
        StringBuilder sbr = new StringBuilder();

        int i = 0;
        for (String elem : strings) {
            sbr.append(elem);

            if (i < strings.size() - 1) {
                sbr.append(separator);
            }

            i++;
        }

        return sbr.toString();
    }

    public static String formatDecimal(double num) {
        return String.format("%.2f", num);
    }

    /**
     * Divides by 10000 per unit step, up to 亿. For example, 123456 becomes 12.3456, rounded to one
     * decimal, giving "12.3万". A value of 56789 becomes 5.6789, which is under 10 with a unit, so
     * it keeps two decimals: "5.68万".
     */
    public static String formatCompactCount(double count) {
        String[] units = {"", "万", "亿"};

        int i = 0;
        while (count >= 10000 && i < units.length - 1) {
            i++;
            count /= 10000;
        }

        if (count > 0 && count < 10 && i > 0)
            count = Math.round(count * 100) / 100.0;
        else
            count = Math.round(count * 10) / 10.0;

        if (count < 1000 && i > 0) {
            return String.valueOf(count) + units[i];
        } else {
            // With no unit, or 1000 or more in a unit, the decimals are cut off. For example,
            // 12345678 becomes 1234.6, giving "1234万".
            return String.valueOf((int) count) + units[i];
        }
    }

    /**
     * Puts the sign first, then scales by 10000 up to 万亿 and rounds to two decimals. For example,
     * -123456789 gives "-1.23亿".
     */
    public static String formatCompactAmount(double total) {
        StringBuilder sbr = new StringBuilder();

        if (total < 0) {
            sbr.append("-");
            total = -total;
        }

        String[] units = {"", "万", "亿", "万亿"};

        int i = 0;
        while (total >= 10000 && i < units.length - 1) {
            i++;
            total /= 10000;
        }

        String pointString = String.valueOf(Math.round(total * 100) / 100.0);
        int pointIndex = pointString.indexOf('.');

        if (pointIndex < 0) {
            pointIndex = pointString.length();
            pointString += ".";
        }

        // Pads to exactly two decimals. For example, "5.0" becomes "5.00", and "12" gets a point
        // and then "12.00".
        while (pointString.length() <= pointIndex + 2) {
            pointString += "0";
        }

        return sbr.append(pointString).append(units[i]).toString();
    }

    /**
     * Turns cents into yuan, so 1250 gives " 悬赏￥12.50 ". Both spans cover only the amount part. A
     * null message adds nothing after the space.
     */
    public static CharSequence buildRewardText(int cents, String message, boolean isUser) {
        String amount = String.format(Locale.CHINA,
                " 悬赏\uffe5%.2f ", cents / 100.0);
        String str = amount + " " + (message == null ? "" : message);
        SpannableString spanStr = new SpannableString(str);

        spanStr.setSpan(new RoundedTagSpan(isUser), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(14, true), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanStr;
    }

    /**
     * Uses the default double text, so 1.5 gives "+1.5%" and -2.0 gives "-2.0%".
     */
    public static String formatPercent(double percentage) {
        if (percentage > 0)
            return String.format("+%s%%", percentage);
        else
            return percentage + "%";
    }

    public static String formatSignedPercent(double pct) {
        StringBuilder sbr = new StringBuilder();

        if (pct > 0)
            sbr.append("+");

        // Builds "+%.2f%%" for positive values and "%.2f%%" otherwise, so 1.234 gives "+1.23%".
        String format = sbr.append("%.").append(2).append("f%%").toString();
        return String.format(format, pct);
    }

}
