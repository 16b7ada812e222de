/*
 * Does double arithmetic through BigDecimal values built from each operand's Double.toString text,
 * so decimal inputs combine as written. It also tests and parses numeric strings, falling back to
 * zero.
 */
package com.sollenex.android.common.json;

import java.math.BigDecimal;

public final class DecimalMath {
	public static double add2(double v1, double v2) {
		// Building from the string form makes 0.1 exactly 0.1, so add2(0.1, 0.2) returns 0.3
		// rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	public static double subtract2(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	public static double multiply2(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	// Remainder of v1 / v2, computed on the decimal string forms.
	public static double remainder(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(java.lang.Double.toString(v1));
		BigDecimal b2 = new BigDecimal(java.lang.Double.toString(v2));
		// The remainder takes the sign of v1, so remainder(-7.5, 2) is -1.5. A zero v2 makes
		// BigDecimal throw ArithmeticException.
		return b1.divideAndRemainder(b2)[1].doubleValue();
	}

	public static boolean isNumeric(String s) {
		boolean result = false;
		try {
			// Anything Double.valueOf accepts counts as numeric, including "1e3" and "NaN". A null
			// or malformed string throws, and the catch turns that into false.
			Double.valueOf(s);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public static double parseDoubleOrZero(String s) {
		if (isNumeric(s)) {
			return Double.parseDouble(s);
		}
		return 0;
	}
}
