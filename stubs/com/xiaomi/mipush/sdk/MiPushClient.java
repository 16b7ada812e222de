// Stand-in for the Xiaomi push SDK's MiPushClient (not on any registry here): only the members the
// code calls. Without the SDK the device never registers, so there is no registration id; the user
// accounts set on this device are kept in memory and nothing is sent.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MiPushClient {
    private static final Set<String> accounts = new CopyOnWriteArraySet<>();

    private MiPushClient() {
    }

    /** The device's push registration id; null while not registered. */
    public static String getRegId(Context context) {
        return null;
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        accounts.add(userAccount);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        accounts.remove(userAccount);
    }

    public static java.util.List<String> getAllUserAccount(Context context) {
        return new java.util.ArrayList<>(accounts);
    }
}
