/*
 * Static helpers that turn numbers or numeric text into display strings with thousands separators.
 * Most of them return text unchanged when it already matches their pattern. Amounts switch to
 * StringUtils.formatCount from a magnitude of ten million upward.
 */
package com.sollenex.android.trade;

import android.text.TextUtils;

import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.common.json.StringUtils;

import java.text.DecimalFormat;

public final class NumberFormatUtils {

    public static String formatInteger(double v) {
        return new DecimalFormat("#,###").format(v);
    }

    public static String formatIntegerText(String amount) {
        // The input is kept as it is when it equals its own grouped integer form; for example
        // "1234" strips to 1234, formats to "1,234", does not match and so returns "1,234". The
        // "#,###" pattern also rounds away any fraction.
        if (TextUtils.equals(amount, formatInteger(NumberUtils.toDouble(stripCommas(amount))))) {
            return amount;
        } else {
            return new DecimalFormat("#,###").format(NumberUtils.toDouble(stripCommas(amount)));
        }
    }

    public static String formatPrice(String priceString) {
        if (priceString == null) {
            return priceString;
        }

        // Text that already matches the price pattern is returned untouched. Otherwise "1234.5"
        // becomes "1,234.50", with at least two and at most four decimals.
        if (NumberFormatUtils.isFormatted(priceString)) {
            return priceString;
        }
        DecimalFormat priceFormat = new DecimalFormat("#,##0.00##");

        String percentage = priceFormat.format(NumberUtils.toDouble(priceString));
        return percentage;
    }

    public static boolean isFormatted(String number) {
        // Strips commas, parses, reformats and compares with the input, so "1,234.50" is true
        // while "1234.5" and "1,234.5" are false.
        DecimalFormat format = new DecimalFormat("#,##0.00##");
        double value = NumberUtils.toDouble(stripCommas(number));
        return TextUtils.equals(number, format.format(value));
    }

    public static String stripCommas(String number) {
        return number.replace(",", "");
    }

    public static String formatDoubleString(String rawString) {
        double value = Double.valueOf(rawString);
        return formatAmount(value);
    }

    public static String formatAmount(double rawValue) {
        // Below ten million in absolute value the result keeps two to four decimals, so 12.3 gives
        // "12.30". Larger values, negative ones included, use formatCount instead.
        if (Math.abs(rawValue) < 10000000) {
            return new DecimalFormat("#,##0.00##").format(rawValue);
        } else {
            return StringUtils.formatCount(rawValue);
        }
    }

    public static String formatNumber(double value) {
        return formatAmount(value);
    }

    /** An amount of shares, with thousands separators and its decimals kept. */
    public static String formatQuantity(String amount) {
        return new DecimalFormat("#,##0.####").format(NumberUtils.toDouble(amount));
    }

    /** A profit or loss with its sign: "+1,234.5"; text that is not a number stays as it is. */
    public static String formatIncome(String income) {
        if (!NumberUtils.isNumeric(income)) {
            return income;
        }
        double value = NumberUtils.toDouble(income);
        return (value > 0 ? "+" : "") + formatAmount(value);
    }

    public static String maskString(String value, int maskIndex) {
        // Masking happens only when maskIndex is at least 2 and less than the length. The first
        // character is kept, characters 1 to maskIndex-1 become stars, and the rest stay, so
        // "abcdef" with 3 gives "a**def". Any other input is returned as given.
        if (1 < value.length() && maskIndex < value.length() && maskIndex >= 0 && 1 < maskIndex) {
            StringBuilder mask = new StringBuilder();
            for (int i = 1; i < maskIndex; i++) {
                mask.append("*");
            }
            return value.substring(0, 1) + mask + value.substring(maskIndex, value.length());
        } else {
            return value;
        }
    }
}
