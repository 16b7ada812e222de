/*
 * Callback that receives the Bundle passed when its action is dispatched.
 */
package com.sollenex.android.router;

import android.os.Bundle;

/**
 * 注册式接收回调
 *
 */
public interface BundleReceiver {

    void onReceive(Bundle args);
}
