/*
 * Handles a login request result for a LoginSession. On success it copies the tokens and user into
 * the session and stores a Session, with the expiry in milliseconds, in SessionManager's account
 * manager. It then sends the login notification, opens MainActivity and finishes the login screen.
 * In mode 1, success and error also dismiss the progress dialog when the activity is a
 * ThemedActivity.
 */
package com.sollenex.android.common.account;

import android.content.Context;
import android.content.Intent;

import com.sollenex.android.MainActivity;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

public final class LoginResponseListener implements ResponseListener {

    final LoginSession session;

    public LoginResponseListener(LoginSession session) {
        this.session = session;
    }

    @Override
    public void onResponse(Object response) {
        LoginResult res = (LoginResult) response;
        session.accessToken = res.accessToken;
        session.expiresIn = res.expiresIn;
        session.refreshToken = res.refreshToken;
        session.user = res.user;

        // Multiplying by 60,000 treats expiresIn as minutes, so 30 becomes 1,800,000 ms; the
        // product is a long because expiresIn is a long.
        long expiryTime = session.expiresIn * 1000 * 60;
        Session session1 = new Session();
        session1.accessToken = this.session.accessToken;
        session1.refreshToken = this.session.refreshToken;
        session1.expiresIn = expiryTime;
        session1.userId = this.session.user.userId;
        session1.createdAt = this.session.user.createdAt.getTime();
        session1.loggedIn = true;
        session1.loginTime = System.currentTimeMillis();
        SessionManager.AccountManager.getInstance().setSession(session1);
        SessionManager.AccountManager.getInstance().setUser(this.session.user);
        SessionManager.AccountManager.getInstance().save();
        SessionManager.AccountManager.getInstance();
        SessionManager.notifyLogin((Context) this.session.activity);

        Intent i = new Intent(this.session.activity, MainActivity.class);
        i.putExtra("extra_notification", 11);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and closes any
        // activities above it, such as login screens.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.session.activity.startActivity(i);
        this.session.activity.finish();

        if (this.session.mode == 1
                && this.session.activity instanceof ThemedActivity) {
            ((ThemedActivity) this.session.activity).dismissProgressDialog();
        }
    }

    @Override
    public void onErrorResponse(RequestError error) {
        ErrorHandler.handleError(error);
        if (this.session.mode == 1) {
            if (this.session.activity instanceof ThemedActivity) {
                ((ThemedActivity) this.session.activity).dismissProgressDialog();
            }
        }
    }
}
