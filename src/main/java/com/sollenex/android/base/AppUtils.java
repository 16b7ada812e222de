package com.sollenex.android.base;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app: its version name, and whether developer mode was turned on.
 */
public final class AppUtils {

    /** Turned on from the about screen; kept in preferences under "developer_mode". */
    public boolean developerMode;

    public static final class Holder {
        private static final AppUtils instance = new AppUtils();

        public static AppUtils getInstance() {
            return instance;
        }
    }

    /** The version name of this build, or "" when the package can't be read. */
    public String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
