// Stand-in for the Xiaomi push SDK's MiPushClient (not on any registry here): only the member the
// trade code calls. Without the SDK the device never registers, so there is no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private MiPushClient() {
    }

    /** The device's push registration id; null while not registered. */
    public static String getRegId(Context context) {
        return null;
    }
}
