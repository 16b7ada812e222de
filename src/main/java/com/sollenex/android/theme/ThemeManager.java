/*
 * Lazily created singleton holding the app-wide theme mode. mode is a public field that starts as
 * DAY.
 */
package com.sollenex.android.theme;

/**
 * ThemeManager
 *
 * 管理全局的主题模式变更
 *
 */
public final class ThemeManager {

    private static ThemeManager instance = null;

    public ThemeMode mode = ThemeMode.DAY;

    private ThemeManager() {}

    public static ThemeManager getInstance() {

        if (instance == null) {
            instance = new ThemeManager();
        }

        return instance;
    }
}
