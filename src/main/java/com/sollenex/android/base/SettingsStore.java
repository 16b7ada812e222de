package com.sollenex.android.base;

import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.storage.PrefStore;

/**
 * The app's settings: one store for the device and one per logged-in user.
 */
public final class SettingsStore {

    static final String NAME = "settings";

    private SettingsStore() {
    }

    public static PrefStore getInstance() {
        return FoundationManager.getInstance().getStore(NAME);
    }

    public static PrefStore getDefault() {
        return getInstance();
    }

    /** The logged-in user's settings; the device's while nobody is logged in. */
    public static PrefStore getUser() {
        PrefStore store = FoundationManager.getInstance().getUserStore(NAME);
        return store == null ? getInstance() : store;
    }
}
