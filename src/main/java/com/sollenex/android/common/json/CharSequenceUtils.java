/*
 * Treats a null or zero-length character sequence as empty.
 */
package com.sollenex.android.common.json;

public final class CharSequenceUtils {
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
