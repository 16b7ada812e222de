/*
 * Hashes a string's UTF-8 bytes with MD5 or SHA-1 and returns the digest as lowercase hex through
 * toHex: 32 chars for MD5 and 40 for SHA-1. If the algorithm or encoding is unavailable, the stack
 * trace is printed and "" is returned.
 */
package com.sollenex.android.common.json;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {
	public static String md5(String content) {
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A null content throws NullPointerException, which neither catch handles.
			md5.update(content.getBytes("UTF-8"));
			byte[] bytes = md5.digest();
			result = toHex(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String sha1(String content) {
		String result = "";
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			sha1.update(content.getBytes("UTF-8"));
			byte[] bytes = sha1.digest();
			result = toHex(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Emits two hex chars per byte, high nibble first; for example, byte 0xAF becomes "af".
	 */
	private static String toHex(byte hash[]) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < hash.length; i++) {
			// The mask is needed because >> sign-extends negative bytes: (byte) 0xAF >> 4 is -6,
			// and masking restores 10.
			int high = ((hash[i] >> 4) & 0x0f);
			int low = (hash[i] & 0x0f);

			if (high > 9) {
				buf.append((char) ('a' + (high - 10)));
			} else {
				buf.append((char) ('0' + high));
			}

			if (low > 9) {
				buf.append((char) ('a' + (low - 10)));
			} else {
				buf.append((char) ('0' + low));
			}
		}
		return buf.toString();
	}

}
