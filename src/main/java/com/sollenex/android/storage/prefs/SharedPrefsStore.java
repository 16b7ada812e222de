/*
 * Implements PrefStore on one private SharedPreferences file per store name, with each read passed
 * straight through.
 */
package com.sollenex.android.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollenex.android.storage.PrefStore;

/**
 * SharedPrefsStore
 *
 * SharePreference 默认实现
 *
 */
public final class SharedPrefsStore implements PrefStore {

    /**
     * Prepended to the caller's name, so the name "user" opens the file "snbf_storage_user".
     * Stores created with the same name share one file.
     */
    private static final String PREF_NAME_PREFIX = "snbf_storage_";

    private SharedPreferences prefs = null;

    public SharedPrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(String.format("%s%s", PREF_NAME_PREFIX, name), Context.MODE_PRIVATE);
    }

    @Override
    public final void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background. A read
        // right after sees the new value, but a disk failure is not reported.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public final String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public final long getLong(String key) {
        // A missing key reads as 0, the same as a stored 0, so use contains to tell them apart.
        return prefs.getLong(key, 0);
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public final boolean contains(String key) {
        return prefs.contains(key);
    }
}
