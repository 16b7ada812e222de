/*
 * Computes a display-width style length. Characters in the CJK ideograph, CJK symbol and
 * punctuation, halfwidth and fullwidth form, and general punctuation blocks count as two, and
 * every other char counts as one.
 */
package com.sollenex.android.common.json;

public final class CjkLengthUtils {
	public static int cjkAwareLength(CharSequence s) {
		int count = 0;
		// A null sequence yields 0 because the loop condition checks for null before reading the
		// length. For example, "a中" gives 1 + 2 = 3.
		for (int i = 0; s != null && i < s.length(); ++i) {
			Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock
					.of(s.charAt(i));
			boolean isDoubleByte = unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
					|| unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
					|| unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION;
			if (isDoubleByte) {
				count += 2;
			} else {
				count += 1;
			}
		}
		return count;
	}
}
