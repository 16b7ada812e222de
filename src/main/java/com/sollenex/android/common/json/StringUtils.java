/*
 * Joins arrays and collections into delimited strings, with the object and long variants
 * converting each element through String.valueOf and then delegating to join. It also formats
 * counts and amounts using Chinese units based on ten thousand.
 */
package com.sollenex.android.common.json;

import java.util.Collection;

public final class StringUtils {
	public static String join(String[] tokens, String joinWith) {
		StringBuilder sb = new StringBuilder();
		// The separator goes only between elements, so an empty array gives "" and {"a","b"} with
		// "," gives "a,b".
		for (int i = 0; i < tokens.length; i++) {
			sb.append(tokens[i]);
			if (i < tokens.length - 1) {
				sb.append(joinWith);
			}
		}
		return sb.toString();
	}

	public static String joinCollection(Collection<String> tokens,
			String joinWith) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String t : tokens) {
			sb.append(t);
			if (i < tokens.size() - 1) {
				sb.append(joinWith);
			}
			i++;
		}
		return sb.toString();
	}

	public static String joinObjects(Object[] tokens, String joinWith) {
		String[] ts = new String[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			// A null element becomes the text "null".
			ts[i] = String.valueOf(tokens[i]);
		}
		return join(ts, joinWith);
	}

	public static String joinLongs(long[] tokens, String joinWith) {
		String[] ts = new String[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			ts[i] = String.valueOf(tokens[i]);
		}
		return join(ts, joinWith);
	}

	public static String formatCount(double countDouble) {
		StringBuilder sbCount = new StringBuilder();
		if (countDouble < 0) {
			sbCount.append("-");
			countDouble = -countDouble;
		}
		String[] textCountUnit = new String[] { "", "万", "亿", "万亿" };
		int unitIndex = 0;
		// Each step divides by 10000 and moves up one unit, stopping at the largest unit. For
		// example, 123456 becomes 12.3456 at unit 1, which rounds to "12.35万".
		while (countDouble >= 10000 && unitIndex < 3) {
			countDouble /= 10000;
			unitIndex++;
		}
		// Rounds to two decimals: 12.3456 × 100 = 1234.56, which rounds to 1235, giving 12.35.
		double rounded = Math.round(countDouble * 100) / 100D;
		String countText = String.valueOf(rounded);
		int dotIndex = countText.indexOf('.');
		if (dotIndex < 0) {
			dotIndex = countText.length();
			countText += ".";
		}
		// Pads with zeros until two digits follow the dot, so "12.3" becomes "12.30".
		while (countText.length() <= dotIndex + 2)
			countText += "0";
		sbCount.append(countText);
		sbCount.append(textCountUnit[unitIndex]);
		return sbCount.toString();
	}

	public static String formatAmount(double amount) {
		String result = "";
		// Magnitudes below 100000 get plain two-decimal output in the default locale, for example
		// 99999.5 gives "99999.50". Larger ones use count units, so 250000 gives "25.00万".
		if (Math.abs(amount) < 100000) {
			result = String.format("%.2f", amount);
		} else {
			result = StringUtils.formatCount(amount);
		}
		return result;
	}
}
