/*
 * Reads typed values from a Gson JsonObject. Each getter first calls isNull, so a null object,
 * null or missing key, or JSON null yields 0 or the supplied default instead of an exception.
 */
package com.sollenex.android.common.json;

import com.google.gson.JsonObject;

public final class JsonFields {
	public static boolean isNull(JsonObject parent, String field) {
		return parent == null || field == null || !parent.has(field)
				|| parent.get(field) == null || parent.get(field).isJsonNull();
	}

	public static int getInt(JsonObject parent, String field) {
		// A present value of the wrong type still reaches getAsInt. A numeric string such as "12"
		// gives 12, while "abc" throws NumberFormatException.
		return isNull(parent, field) ? 0 : parent.get(field).getAsInt();
	}

	public static long getLong(JsonObject parent, String field) {
		return isNull(parent, field) ? 0 : parent.get(field).getAsLong();
	}

	public static double getDouble(JsonObject parent, String field) {
		return isNull(parent, field) ? 0 : parent.get(field).getAsDouble();
	}
	
	public static String getString(JsonObject parent, String field, String defaultValue) {
		return isNull(parent, field) ? defaultValue : parent.get(field).getAsString();
	}

}
