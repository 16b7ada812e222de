/*
 * Connects a LoginActivity to account requests. The constructor starts a password login, keeps the
 * returned access token in token and copies it to the session manager's loginToken. It also
 * registers a local receiver that finishes the activity when a registration-success broadcast
 * arrives. requestVerifyCode asks for an SMS or voice verification code and reports back to the
 * activity. The public verified, errorMessage and pendingSubmit fields are state that
 * LoginHelperCallback updates.
 */
package com.sollenex.android.common.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;

public final class LoginHelper {

    public boolean verified = false;
    public String errorMessage = null;
    public boolean pendingSubmit = false;

    String token = null;
    LoginActivity activity;

    /**
     * The receiver unregisters itself before finishing, so it handles at most one broadcast.
     */
    BroadcastReceiver registerSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
            activity.finish();
        }
    };

    public LoginHelper(LoginActivity activity) {
        this.activity = activity;
        com.sollenex.android.account.AccountApi.getInstance()
                .loginByPassword(null, null, null, new HostedCallback(this.activity) {
                    @Override
                    public void onResponse(Object response) {
                        LoginResult res = (LoginResult) response;
                        token = res.accessToken;
                        SessionManager.AccountManager session = SessionManager.AccountManager.getInstance();
                        session.loginToken = token;
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        ErrorHandler.handleError(error);
                    }
                });
        // Registration goes through LocalBroadcastManager, so only broadcasts sent through it
        // inside this app process reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_regist_successed");
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(registerSuccessReceiver,
                intentFilter);
    }

    /**
     * Both channels share one callback, and the progress dialog is dismissed on success and on
     * error. Only the SMS path starts the resend timer with the phone and country code and shows
     * the sent message.
     */
    final void requestVerifyCode(final String phone, final String countryCode, String codeType,
                                 final boolean voice) {
        HostedCallback c = new HostedCallback(this.activity) {
            @Override
            public void onResponse(Object response) {
                activity.dismissProgressDialog();
                if (!voice) {
                    activity.startVerifyCodeTimer(phone, countryCode);
                    ErrorHandler.showMessage("验证码已发送");
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                activity.dismissProgressDialog();
                ErrorHandler.handleError(error);
            }
        };
        if (voice) {
            com.sollenex.android.account.AccountApi.getInstance()
                    .sendVoiceCode(countryCode, phone, codeType, c);
        } else {
            com.sollenex.android.account.AccountApi.getInstance()
                    .sendSmsCode(countryCode, phone, codeType, c);
        }
    }
}
