// Stand-in for sharing through the WeChat SDK (which can't be had here): a plain stand-in. Without
// the WeChat app nothing can be sent, so it says so and remembers what was asked for.
package com.sollenex.android.common;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sollenex.android.base.error.ErrorHandler;

public final class WechatShare {
    public static String lastTitle;
    public static boolean lastToMoments;

    private WechatShare() {
    }

    public static void send(Activity activity, String title, String text, String url, Bitmap image, boolean moments) {
        lastTitle = title;
        lastToMoments = moments;
        ErrorHandler.showMessage("未安装微信");
    }
}
