/*
 * Reads the stored theme setting and picks the style resource matching the current theme mode.
 */
package com.sollenex.android;

import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.theme.ThemeManager;
import com.sollenex.android.theme.ThemeMode;

public final class ThemeUtils
{
    /**
     * Returns 2 when no theme has been saved yet.
     */
    public static int getSavedTheme(){
        return SettingsStore.getInstance().getInt("key_theme", 2);
    }
    
    /**
     * Only night mode selects the night style.
     */
    public static int getThemeStyle(){
        return ThemeManager.getInstance().mode == ThemeMode.NIGHT?R.style.SNB_Theme_Night:R.style.SNB_Theme;
    }
}
