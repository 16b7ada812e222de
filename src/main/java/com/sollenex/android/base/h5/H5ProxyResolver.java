package com.sollenex.android.base.h5;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.ThemeManager;

/**
 * In H5 debug mode every page of a package comes from the host set in H5DebugConfigFragment.
 */
public final class H5ProxyResolver implements H5ResourceEntry {
    final String packageName;

    public H5ProxyResolver(String packageName) {
        this.packageName = packageName;
    }

    /** The address the package's pages are loaded from, e.g. "http://10.0.0.2:8080/pkg/". */
    @Override
    public String baseUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ThemeManager.getContext());
        boolean https = prefs.getBoolean(ResourceHelper.getString2(R.string.key_h5_debug_config_https_enable), false);
        return (https ? "https://" : "http://")
                + prefs.getString(ResourceHelper.getString2(R.string.key_h5_debug_config_ip), "app-host.example") + ":"
                + prefs.getString(ResourceHelper.getString2(R.string.key_h5_debug_config_port), "80") + "/" + packageName + "/";
    }

    @Override
    public boolean hasResource(String fileName) {
        return true;
    }
}
