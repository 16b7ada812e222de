/*
 * Serves an H5 package's pages from the asset folder "h5/<package>". It checks whether a file is
 * present by listing that folder, and it loads pages through the android_asset file url.
 */
package com.sollenex.android.base.h5;

import com.sollenex.android.base.ThemeManager;

import java.io.IOException;

/**
 * The pages bundled in the app's assets under "h5/", used while no package was downloaded yet.
 */
public final class H5DebugResolver implements H5ResourceEntry {
    final String packageName;

    public H5DebugResolver(String packageName) {
        this.packageName = packageName;
    }

    public static boolean isDebugPage(String packageName) {
        // A package counts as bundled when its asset folder lists at least one entry; a missing
        // folder lists none.
        return list("h5/" + packageName).length > 0;
    }

    @Override
    public boolean hasResource(String fileName) {
        // Only direct entries of the folder are compared, so a nested name such as "js/app.js"
        // does not match.
        for (String each : list("h5/" + packageName)) {
            if (each.equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String baseUrl() {
        return "file:///android_asset/h5/" + packageName + "/";
    }

    private static String[] list(String dir) {
        try {
            String[] files = ThemeManager.getContext().getAssets().list(dir);
            // A null result and an IOException both become an empty list, so callers see a missing
            // package rather than an error.
            return files == null ? new String[0] : files;
        } catch (IOException e) {
            return new String[0];
        }
    }
}
