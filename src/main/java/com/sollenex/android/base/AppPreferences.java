package com.sollenex.android.base;

import com.sollenex.android.storage.PrefStore;

/**
 * The settings store under the name the trade screens use.
 */
public final class AppPreferences {

    private AppPreferences() {
    }

    public static PrefStore getInstance() {
        return SettingsStore.getInstance();
    }

    public static PrefStore getUserInstance() {
        return SettingsStore.getUser();
    }
}
