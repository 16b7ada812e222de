// Stand-in for the Xiaomi push SDK's client (not served by any registry): a plain stand-in that
// keeps the user accounts set on this device in memory and sends nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MiPushClient {
    private static final Set<String> accounts = new CopyOnWriteArraySet<>();

    private MiPushClient() {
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
