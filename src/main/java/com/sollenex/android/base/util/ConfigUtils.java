package com.sollenex.android.base.util;

import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.json.FileUtils;

/**
 * The app's bundled configuration: JSON files in the assets, read as text with the application
 * context (FileUtils.readAssetText).
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    public static String loadAssetText(String fileName) {
        return FileUtils.readAssetText(ThemeManager.getAppContext(), fileName);
    }

    public static String readAsset(String fileName) {
        return loadAssetText(fileName);
    }

    public static String loadConfigFile(String fileName) {
        return loadAssetText(fileName);
    }

    /** The bundled config of that name, the asset "NAME.json". */
    public static String getConfig(String name) {
        return loadConfigFile(name + ".json");
    }
}
