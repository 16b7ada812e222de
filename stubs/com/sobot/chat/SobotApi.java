// Stand-in for the Sobot customer-service chat SDK (not served by any registry): a plain stand-in
// that opens no chat; it remembers the app key and the last conversation asked for.
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;

public final class SobotApi {
    public static String appKey;
    public static Information lastChat;

    private SobotApi() {
    }

    public static void initSobotSDK(Context context, String appkey, String uid) {
        appKey = appkey;
    }

    public static void startSobotChat(Context context, Information info) {
        lastChat = info;
    }

    public static void clearMsgCenterList(Context context, String uid) {
        lastChat = null;
    }
}
