package com.sollenex.android.common.account;

import com.sollenex.android.R;
import com.sollenex.android.account.model.RequestResult2;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;

/**
 * Handles a server check result for LoginHelper. On failure it stores the message, clears verified
 * and pendingSubmit, removes the button's icon and dismisses the progress dialog. On success it
 * either submits the login when a submit was waiting, or marks the helper verified and shows the
 * icon.
 */
final class LoginHelperCallback extends HostedCallback {

    final LoginHelper helper;

    LoginHelperCallback(LoginHelper helper, LifecycleHost host) {
        super(host);
        this.helper = helper;
    }

    @Override
    public void onResponse(Object response) {
        RequestResult2 res = (RequestResult2) response;
        if (!res.success) {
            this.helper.errorMessage = res.message;
            this.helper.verified = false;
            this.helper.pendingSubmit = false;
            helper.activity.otherLoginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            helper.activity.dismissProgressDialog();
        } else if (this.helper.pendingSubmit) {
            helper.activity.submitLogin();
            helper.activity.dismissProgressDialog();
        } else {
            this.helper.errorMessage = null;
            this.helper.verified = true;
            helper.activity.otherLoginButton
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v_others, 0);
        }
    }

    @Override
    public void onErrorResponse(RequestError error) {
        ErrorHandler.handleError(error);
    }
}
