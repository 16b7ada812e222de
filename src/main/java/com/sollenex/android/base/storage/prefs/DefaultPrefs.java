/*
 * Gives static access to the app's default SharedPreferences. Each call fetches the preferences
 * for the given context and then reads or writes one key.
 */
package com.sollenex.android.base.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences, which the settings screens edit.
 */
public final class DefaultPrefs {

    private DefaultPrefs() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String defaultValue, Context context) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(String key, String value, Context context) {
        // apply() updates memory at once and writes to disk in the background, returning without
        // waiting.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putStringSync(String key, String value, Context context) {
        // commit() blocks until the write reaches disk and returns whether it succeeded. This is
        // for a value that must be stored before the process may end.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void putLong(String key, long value, Context context) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
