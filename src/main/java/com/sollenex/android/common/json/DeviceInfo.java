package com.sollenex.android.common.json;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Facts about the device the app reports or decides on.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The brand in capitals, e.g. "MEIZU". */
    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND.toUpperCase(Locale.ROOT);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** The first IPv4 address that is not the loopback, or "" without one. */
    public static String getIpAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read
        }
        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The screen size class: 1 small, 2 normal, 3 large, 4 extra large (0 undefined). */
    public static int getScreenType(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isTablet(Context context) {
        return getScreenType(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
