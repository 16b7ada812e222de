/*
 * Reads and writes single string and boolean keys. They go to the per-user store from
 * StockStorageHelp, or to its default store whenever userStorage() gives null.
 */
package com.sollenex.android.base.storage.prefs;

import android.content.Context;

import com.sollenex.android.stock.storage.StockStorageHelp;
import com.sollenex.android.storage.PrefStore;

/**
 * The stock module's per-user store (the global one while nobody is logged in), with its keys.
 */
public final class UserPrefs extends StockStorageHelp {

    private static PrefStore store() {
        // The store is looked up again on every call and not cached here, so each call goes to
        // whichever store userStorage() returns at that moment.
        PrefStore store = userStorage();
        return store == null ? defaultStorage() : store;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return store().getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        store().putString(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return store().getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        store().putBoolean(key, value);
    }
}
