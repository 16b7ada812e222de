/*
 * Telephone login screen with an area code (the China default, changed through
 * CountryCodeSelectActivity), a resend button with a 60-second countdown, and a code field whose
 * fourth character starts a server check. The check's outcome lives in the LoginHelper fields
 * verified and errorMessage. pendingSubmit marks a login tap made while the check is still
 * outstanding, and submitLogin sends the actual login.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ThemedActivity;

/**
 * Login by telephone and SMS code. A typed code is checked with the server at once (LoginHelper /
 * LoginHelperCallback keep the result); the login itself is sent once the code is known good.
 */
public class LoginActivity extends ThemedActivity implements View.OnClickListener {

    /**
     * Typing exactly this many characters starts verification, and a login tap waits for the check
     * only when the field has this length.
     */
    static final int CODE_LENGTH = 4;

    /**
     * State shared with the verification callback: its token, verified, errorMessage and
     * pendingSubmit fields are read or set here, and the helper is passed to each
     * LoginHelperCallback.
     */
    LoginHelper helper;
    EditText phoneInput;
    TextView countryCodeView;
    /** The code field; a verified code shows a check on its right. */
    TextView otherLoginButton;
    TextView getCodeButton;
    /**
     * Area code used for sending, checking and login; it is replaced when the country picker
     * returns.
     */
    String areaCode;
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.activity_login);
        areaCode = getString(R.string.country_code_cn);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        countryCodeView.setText("+" + areaCode);
        countryCodeView.setOnClickListener(this);
        otherLoginButton = (TextView) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        View back = findViewById(R.id.action_back);
        // The back button appears only when the caller sets extra_need_back.
        back.setVisibility(getIntent().getBooleanExtra("extra_need_back", false) ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
        helper = new LoginHelper(this);
        otherLoginButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit voids the last result, so an earlier verification or error can't carry
                // over to the new text.
                helper.verified = false;
                helper.errorMessage = null;
                otherLoginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (s.length() == CODE_LENGTH) {
                    // Typing the fourth digit of "1234", for example, sends one check with the
                    // current area code and the trimmed phone; a fifth character sends nothing.
                    AccountApi.verifySmsCode(areaCode, phone(), s.toString(), helper.token,
                            new LoginHelperCallback(helper, LoginActivity.this));
                }
            }
        });
    }

    private String phone() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country_code:
                startActivityForResult(new Intent(this, CountryCodeSelectActivity.class), 1);
                break;
            case R.id.tv_get_code:
                // The phone is trimmed, so a number of only spaces counts as empty and no code is
                // requested.
                if (TextUtils.isEmpty(phone())) {
                    ErrorHandler.showMessage(getString(R.string.account_input_phone));
                } else {
                    showProgressDialog();
                    helper.requestVerifyCode(phone(), areaCode, helper.token, false);
                }
                break;
            case R.id.tv_login:
                // A passed check logs in and a failed check shows its message. A full-length code
                // with no answer yet waits for the check, and a shorter code does nothing.
                if (helper.verified) {
                    submitLogin();
                } else if (helper.errorMessage != null) {
                    ErrorHandler.showMessage(helper.errorMessage);
                } else if (otherLoginButton.length() == CODE_LENGTH) {
                    // The check is still on its way: log in as soon as it passes.
                    helper.pendingSubmit = true;
                    showProgressDialog();
                }
                break;
            case R.id.action_back:
                onBackPressed();
                break;
        }
    }

    /** Logs in with the verified code; LoginResponseListener stores the session and goes home. */
    final void submitLogin() {
        helper.pendingSubmit = false;
        showProgressDialog();
        // The result is set before the request goes out, so the caller gets RESULT_OK whenever a
        // login was submitted.
        setResult(Activity.RESULT_OK);
        AccountApi.loginByTelephoneCode(areaCode, phone(), otherLoginButton.getText().toString(),
                new LoginResponseListener(new LoginSession(this, 1)));
    }

    /** Counts the resend button down for 60 s after a code was sent to this number. */
    final void startVerifyCodeTimer(String phone, String countryCode) {
        getCodeButton.setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                // left / 1000 truncates, so with 45,300 ms left the button shows the regenerate
                // text followed by (45).
                getCodeButton.setText(String.format("%s(%s)", getString(R.string.account_regenerate), left / 1000));
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.account_send_verify_code);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker started from the country code view; a cancelled pick
        // keeps the old area code.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            areaCode = data.getStringExtra("extra_country_code");
            countryCodeView.setText("+" + areaCode);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks that would otherwise keep updating the button after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
