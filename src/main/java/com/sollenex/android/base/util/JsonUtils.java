/*
 * Reads typed members from a Gson JsonObject without callers checking presence first.
 * isNullOrMissing decides whether a fallback is returned, and otherwise the member is converted by
 * Gson.
 */
package com.sollenex.android.base.util;

import com.google.gson.JsonObject;

public final class JsonUtils {
    /**
     * True for a null object or name, an absent member, or a member holding JSON null, so
     * {"a":null} counts as missing.
     */
    public static boolean isNullOrMissing(JsonObject object, String memberName) {
        return object == null
                || memberName == null
                || !object.has(memberName)
                || (object.get(memberName) == null)
                || object.get(memberName).isJsonNull();
    }

    public static int getIntOrDefault(JsonObject object, String memberName, int defaultValue) {
        if (isNullOrMissing(object, memberName)) {
            return defaultValue;
        }
        // A string member that parses as a number also works: "5" yields 5.
        return object.get(memberName).getAsInt();
    }

    public static long getLong(JsonObject object, String memberName) {
        // Falls back to 0, so a stored 0 and a missing member look the same to the caller.
        return isNullOrMissing(object, memberName) ? 0 : object.get(memberName).getAsLong();
    }


    public static double getDouble(JsonObject object, String memberName) {
        return isNullOrMissing(object, memberName) ? 0 : object.get(memberName).getAsDouble();
    }

    public static String getString(JsonObject object, String memberName) {
        // Null is the fallback here, so a null result covers both absent and JSON-null members.
        return getStringOrDefault(object, memberName, null);
    }

    public static String getStringOrDefault(JsonObject object, String memberName, String defaultValue) {
        if (isNullOrMissing(object, memberName)) {
            return defaultValue;
        }
        return object.get(memberName).getAsString();
    }
}
