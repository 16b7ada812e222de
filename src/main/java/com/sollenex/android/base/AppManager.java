package com.sollenex.android.base;

import android.content.Context;

import com.sollenex.android.foundation.FoundationManager;

/**
 * The running app as screens reach it: its context is the Application's, which FoundationManager
 * holds.
 */
public final class AppManager {
    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return FoundationManager.getInstance().context;
    }
}
