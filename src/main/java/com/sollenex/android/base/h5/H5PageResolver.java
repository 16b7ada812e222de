/*
 * Maps H5 page URLs to resource entries. The constructor and scanPackages index each subdirectory
 * of rootPath under its URL-decoded name. resolvePage reduces a URL to a package and page name. It
 * returns the proxy resolver in debug mode, the debug resolver when nothing was scanned, or the
 * indexed entry if it holds the matching HTML file, otherwise null.
 */
package com.sollenex.android.base.h5;

import android.preference.PreferenceManager;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.settings.AppSettings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class H5PageResolver {
    private final Map<String, H5ResourceEntry> resources = new ConcurrentHashMap<>();
    private String rootPath;

    public H5PageResolver(String rootPath) {
        this.rootPath = rootPath;
        scanPackages();
    }

    public final void scanPackages() {
        this.resources.clear();
        // listFiles returns null when rootPath is not a readable directory, which leaves the map
        // empty.
        File[] files = new File(this.rootPath).listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    try {
                        String name = URLDecoder.decode(file.getName(), "UTF-8");
                        this.resources.put(name, new H5DirectoryResource(file.getAbsolutePath(), name));
                    } catch (UnsupportedEncodingException e) {
                        // A directory whose name fails decoding is skipped, and the remaining
                        // directories are still indexed.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final H5ResourceEntry resolvePage(String url) {
        // Strip scheme and host, keeping only the path
        if (url.startsWith("https://")) {
            int slash = url.indexOf("/", 8);
            url = slash >= 0 ? url.substring(slash) : "";
        }
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        // The query is dropped before splitting, so "pkg/page?x=1" gives ["pkg", "page"]; split
        // also drops trailing empty strings, so "pkg/" gives just ["pkg"].
        String[] segments = url.split("\\?")[0].split("/");
        String packageName = segments[0];
        boolean debugEnabled = AppSettings.getInstance().debugMode;
        if (debugEnabled) {
            ThemeManager.init();
            // Proxy mode needs both the app-wide debugMode flag and the stored preference;
            // ThemeManager.init runs first so getAppContext can supply the preferences.
            debugEnabled = PreferenceManager.getDefaultSharedPreferences(ThemeManager.getAppContext()).getBoolean(ResourceHelper.getString2(R.string.key_h5_debug_config_enable), false);
        }
        if (debugEnabled) {
            return new H5ProxyResolver(packageName);
        }
        if (segments.length > 2) {
            return null;
        }
        // With one segment the page name equals the package name, so "pkg" looks for pkg.html; the
        // page name is empty only when the whole path is empty.
        String pageName = segments[segments.length - 1];
        if (this.resources.isEmpty() && H5DebugResolver.isDebugPage(packageName)) {
            return new H5DebugResolver(packageName);
        } else if (!this.resources.containsKey(packageName)) {
            return null;
        } else {
            H5ResourceEntry h5ResourceEntry = this.resources.get(packageName);
            // An empty page name is served by index.html; otherwise the entry must contain the
            // page name plus ".html".
            if ((pageName.length() == 0 && h5ResourceEntry.hasResource("index.html")) || h5ResourceEntry.hasResource(pageName + ".html")) {
                return h5ResourceEntry;
            }
            return null;
        }
    }
}
