package com.sollenex.android.base;

import android.content.Context;

import com.sollenex.android.ThemeUtils;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.theme.ThemeMode;

/**
 * App-wide state: the application context, the day/night mode (held by theme.ThemeManager) and a
 * few process flags.
 */
public final class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    public boolean statementShown = false;
    public boolean enabled = true;
    public boolean userOnline = false;
    public boolean active = true;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    /** Nothing to set up beyond the context the Application hands to FoundationManager. */
    public static void init() {
    }

    public static Context getContext() {
        return FoundationManager.getInstance().context;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getCurrentContext() {
        return getContext();
    }

    /** Sets the mode from the saved theme setting (2 is night). */
    public void apply() {
        com.sollenex.android.theme.ThemeManager.getInstance().mode =
                ThemeUtils.getSavedTheme() == 2 ? ThemeMode.NIGHT : ThemeMode.DAY;
    }

    public static boolean isNightMode() {
        return com.sollenex.android.theme.ThemeManager.getInstance().mode == ThemeMode.NIGHT;
    }

    public static boolean isNightTheme() {
        return isNightMode();
    }

    public static boolean isDarkMode() {
        return isNightMode();
    }
}
