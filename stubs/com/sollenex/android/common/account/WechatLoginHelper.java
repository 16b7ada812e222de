// Stand-in for the WeChat login (the WeChat SDK can't be had here): a plain stand-in. Without the
// WeChat app there is nothing to sign in with, so it says so and leaves the screen as it is.
package com.sollenex.android.common.account;

import android.app.Activity;

import com.sollenex.android.base.error.ErrorHandler;

public final class WechatLoginHelper {
    private Activity activity;

    public WechatLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void loginByWechat() {
        if (activity != null) {
            ErrorHandler.showMessage("未安装微信");
        }
    }

    public void release() {
        activity = null;
    }
}
