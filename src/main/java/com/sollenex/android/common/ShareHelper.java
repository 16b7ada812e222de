package com.sollenex.android.common;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Shares a picture with its text: to WeChat friends or moments (through the WeChat stand-in), or
 * as a new post of the user's own (ShareDialog uploads the picture, PhotoUploadListener opens the
 * post editor).
 */
public final class ShareHelper {

    /** What is shared. */
    public static class ShareContent {
        public String title;
        public String text;
        public String url;
        public Bitmap bitmap;
    }

    final Activity activity;
    final ShareContent content;

    public ShareHelper(Activity activity, ShareContent content) {
        this.activity = activity;
        this.content = content;
    }

    public static void shareToWechat(Activity activity, ShareContent content) {
        WechatShare.send(activity, content.title, content.text, content.url, content.bitmap, false);
    }

    public static void shareToMoments(Activity activity, ShareContent content) {
        WechatShare.send(activity, content.title, content.text, content.url, content.bitmap, true);
    }
}
