package com.sollenex.android.base.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.storage.PrefStore;

import java.util.UUID;

/**
 * Settings of this installation: the debug switch, the release channel, the device id and the
 * session id the servers know this install by.
 */
public final class AppSettings {

    private static final AppSettings instance = new AppSettings();

    /** Turns on the debug tools (e.g. the local H5 pages). */
    public boolean debugMode;

    public static AppSettings getInstance() {
        return instance;
    }

    public static final class Holder {
        public static AppSettings getInstance() {
            return instance;
        }
    }

    /** The channel the build was published on: the manifest's UMENG_CHANNEL, or "" without one. */
    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null || meta.get("UMENG_CHANNEL") == null ? "" : String.valueOf(meta.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? getSessionId(context) : id;
    }

    /** A random id made on first use and kept for the life of the install. */
    public String getSessionId(Context context) {
        PrefStore store = FoundationManager.getInstance().getStore("app_settings");
        String id = store.getString("session_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.putString("session_id", id);
        }
        return id;
    }
}
