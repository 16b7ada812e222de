/*
 * Holds a login screen and its mode, plus the token, expiry and user that LoginResponseListener
 * fills in. The constructor registers a local receiver for the LOGGED_IN action that finishes the
 * activity, using the application context for the registration.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.account.model.User;

public final class LoginSession {

    public Activity activity;
    public int mode;

    String accessToken = null;
    /**
     * Holds the raw value from the login result; LoginResponseListener multiplies it by 60,000
     * when storing it.
     */
    long expiresIn;
    String refreshToken = null;
    User user = null;

    private boolean loginInProgress = false;

    BroadcastReceiver loggedInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    };

    public LoginSession(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sollenex.android.intent.action.LOGGED_IN");
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .registerReceiver(loggedInReceiver, intentFilter);
    }
}
