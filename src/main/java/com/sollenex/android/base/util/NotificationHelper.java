/*
 * Uses NotificationManagerCompat to check whether the user allows this app's notifications. It can
 * also open the system settings page where that choice is changed.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.sollenex.android.base.ThemeManager;

/**
 * The system's notification switch for this app: whether it is on, and the settings page where the
 * user turns it on.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(ThemeManager.getContext()).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // Android 8.0 (O) and later have a page for the app's notification settings, which takes
        // the package as an extra. Older versions only offer the app's details page, addressed by
        // a "package:" uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
