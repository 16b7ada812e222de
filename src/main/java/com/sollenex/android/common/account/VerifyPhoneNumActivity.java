/*
 * Reuses the login layout to bind a new phone: the back button is hidden, the submit button
 * relabelled, and the area code stays the China default because the country view gets no click
 * listener. Get code sends an SMS to the typed number. Submit checks the code with purpose
 * "bind_tel" and the earlier verified number, and closes the screen on success.
 */
package com.sollenex.android.common.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.RequestResult2;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;

/**
 * The second step of changing the bound phone: after the old number was verified
 * (extra_original_phone), the new number gets a code, and a good code binds it ("bind_tel").
 */
public class VerifyPhoneNumActivity extends ThemedActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private String areaCode;
    private String originalPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.account_change_phone_number);
        // Null when the caller omits extra_original_phone; it is sent unchanged with the bind
        // check.
        originalPhone = getIntent().getStringExtra("extra_original_phone");
        areaCode = getString(R.string.country_code_cn);
        ((TextView) findViewById(R.id.tv_country_code)).setText("+" + areaCode);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.action_back).setVisibility(View.GONE);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        TextView submit = (TextView) findViewById(R.id.tv_login);
        submit.setText(R.string.account_complete_verify);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The token and the trimmed phone are read on every tap, so each request uses the number
        // as typed at that moment.
        String token = SessionManager.AccountManager.getInstance().token;
        String phone = phoneInput.getText().toString().trim();
        if (v.getId() == R.id.tv_get_code) {
            // Disabled to stop repeated sends. Only a failed request enables it again, so after a
            // successful send it stays off while this screen lives.
            v.setEnabled(false);
            AccountApi.sendSmsCode(areaCode, phone, token, new HostedCallback<RequestResult2>(this) {
                @Override
                public void onResponse(RequestResult2 result) {
                    ErrorHandler.showToast("验证码已发送");
                }

                @Override
                public void onErrorResponse(RequestError error) {
                    findViewById(R.id.tv_get_code).setEnabled(true);
                    ErrorHandler.handleError(error);
                }
            });
        } else {
            showProgressDialog();
            AccountApi.verifySmsCode(areaCode, phone, codeInput.getText().toString(), token, "bind_tel", originalPhone,
                    new HostedCallback<RequestResult2>(this) {
                        @Override
                        public void onResponse(RequestResult2 result) {
                            dismissProgressDialog();
                            // A response can still report failure; then its message is shown and
                            // the screen stays open for another try.
                            ErrorHandler.showToast(result.success ? getString(R.string.account_verify_succeed) : result.message);
                            if (result.success) {
                                finish();
                            }
                        }

                        @Override
                        public void onErrorResponse(RequestError error) {
                            // The progress dialog is closed on both paths, so a network error
                            // doesn't leave it blocking the screen.
                            dismissProgressDialog();
                            ErrorHandler.handleError(error);
                        }
                    });
        }
    }
}
