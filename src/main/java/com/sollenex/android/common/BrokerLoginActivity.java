/*
 * Logs a broker trading account in. The user types an account number and a password of at most six
 * characters, and the login button sends them to TradeApi. On success the account is stored in
 * prefs, the repository, the recent-accounts history and the session before the screen closes. The
 * account field is prefilled from an intent extra or from the last logged-in number, and a popup
 * built from the stored history lets the user pick a previous account. Server errors go through
 * TradeElevationHelper, which may offer a password-update page.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.storage.prefs.DefaultPrefs;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.common.widget.AccountHistoryPopup;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.kotlin.AccountRepository;
import com.sollenex.android.trade.TradeElevationHelper;
import com.sollenex.android.trade.model.BrokerAccount;

import java.util.ArrayList;
import java.util.List;

public class BrokerLoginActivity extends ThemedActivity {
    EditText accountInput = null;
    private EditText passwordInput = null;
    private Button loginButton = null;
    private TextView forgotPasswordView = null;
    /**
     * Read once in onCreate from the extra_show_home_after intent extra; when true, a successful
     * login also resets SessionManager.AccountManager.
     */
    private boolean showHomeAfter = false;
    private ImageView accountHistoryArrow;

    /**
     * 登录按钮监听器
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String accountNumber = accountInput.getText().toString();
            final String password = passwordInput.getText().toString();
            try {
                // The request is issued before the progress dialog is shown, and both callbacks
                // dismiss it; if this call throws, the catch below skips showProgressDialog, so no
                // dialog is left open.
                TradeApi.getInstance().refreshAccessToken("read_access_token", accountNumber, password, new ResponseListener<BrokerAccount>() {
                    @Override
                    public void onResponse(final BrokerAccount response) {
                        dismissProgressDialog();
                        // Saved so that the next onCreate can prefill the account field with the
                        // last successful login.
                        DefaultPrefs.putString("logon_broker_account_number", response.getAccountNumber(), BrokerLoginActivity.this);

                        //add account to history
                        updateHistory(response.getAccountNumber());
                        AccountRepository.saveAccount(response);

                        // Both branches set the account. With showHomeAfter (a further account) the
                        // gesture lock is then dropped; the app's user stays logged in.
                        if (showHomeAfter) {
                            SessionManager.Holder.getInstance().setAccount(response);
                            SessionManager.AccountManager.getInstance().reset();
                        } else {
                            SessionManager.Holder.getInstance().setAccount(response);
                        }

                        // finish is overridden below, so closing after a login uses the same exit
                        // animation as pressing back.
                        finish();
                    }

                    @Override
                    public void onErrorResponse(final RequestError error) {
                        dismissProgressDialog();
                        if (error instanceof ErrorResponse) {
                            // needUpdate decides both how the dialog is built and whether its
                            // first button (which == 0) opens the password-update page; other
                            // button indexes do nothing here.
                            final boolean needUpdate = TradeElevationHelper.isReauthRequired(((ErrorResponse) error).errorCode);
                            TradeElevationHelper.showErrorDialog(BrokerLoginActivity.this, (ErrorResponse) error, needUpdate, new CommonDialog.ButtonClickListener() {
                                @Override
                                public void click(CommonDialog dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            if (needUpdate) {
                                                Navigator.openUrl(UrlBuilder.buildUrl("/ib/updatePass"), BrokerLoginActivity.this);
                                            }
                                            break;
                                    }
                                }
                            });
                        } else {
                            // Errors that are not ErrorResponse instances go to the generic
                            // handler instead of a dialog.
                            ErrorHandler.handleError(error);
                        }
                    }
                });
                showProgressDialog();
            } catch (Throwable throwable) {
                ErrorHandler.handleError(throwable);
            }
        }
    };



    /**
     * Keeps the stored account history most-recent-first, without duplicates and capped at five
     * entries. Example: stored [A,B,C,D,E] and a login as C gives [C,A,B,D,E]; a login as F gives
     * [F,A,B,C,D,E], which is then trimmed to [F,A,B,C,D].
     */
    private void updateHistory(String accountNumber) {
        String json = SettingsStore.getInstance().getString("key_login_account_history","");
        ArrayList<String> history = GsonProvider.getGson().fromJson(json,  new TypeToken<ArrayList<String>>() {}.getType());
        // A null parse result, as when nothing is stored under the key yet, starts a fresh list.
        if (history == null) {
            history = new ArrayList<String>();
        }
        // Removing before inserting at index 0 moves an existing entry to the front instead of
        // listing it twice.
        history.remove(accountNumber);
        history.add(0, accountNumber);
        List<String> historyToStore = history;
        if (history.size() > 5) {
            historyToStore = history.subList(0, 5);
        }
        json = GsonProvider.getGson().toJson(historyToStore);
        SettingsStore.getInstance().putString("key_login_account_history", json);
    }



    /**
     * 忘记密码监听器
     */
    private View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigator.openUrl(UrlBuilder.buildUrl("/ib/updatePass"), BrokerLoginActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.common_login);
        setContentView(R.layout.activity_common_login);
        accountInput = (EditText) findViewById(R.id.account);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        accountHistoryArrow = (ImageView) findViewById(R.id.account_history_arrow);

        // A non-empty account extra takes precedence over the last logged-in number saved by a
        // successful login.
        if (getIntent().hasExtra("extra_account") &&
                !TextUtils.isEmpty(getIntent().getStringExtra("extra_account"))) {
            String account = getIntent().getStringExtra("extra_account");
            accountInput.setText(account);
        } else {
            String account = DefaultPrefs.getString("logon_broker_account_number","", this);
            accountInput.setText(account);
        }
        if (getIntent().hasExtra("extra_show_home_after")) {
            showHomeAfter = getIntent().getBooleanExtra("extra_show_home_after",false);
        }

        final AccountHistoryPopup accountHistoryPopup = new AccountHistoryPopup(this);
        String json = SettingsStore.getInstance().getString("key_login_account_history","");
        // The popup is filled once here, from the same key that updateHistory writes.
        ArrayList<String> history = GsonProvider.getGson().fromJson(json,  new TypeToken<ArrayList<String>>() {}.getType());
        if (history != null) {
            accountHistoryPopup.setHistory(history);
        }
        int paddingLeft = (int) ScreenUtils.dipToPx(this, 15);
        int paddingRight = (int) ScreenUtils.dipToPx(this, 15);
        accountHistoryPopup.setUp(paddingLeft, paddingRight,
                (int) ScreenUtils.dipToPx(this, 111), 0, (int) ScreenUtils.dipToPx(this,50), 16, 0, (int) ScreenUtils.dipToPx(this,10));
        accountHistoryPopup.setOnAccountSelectedListener(new AccountHistoryPopup.OnAccountSelectedListener() {
            @Override
            public void onAccountSelected(String selected) {
                // Choosing an entry fills only the account field; accountWatcher then re-checks
                // whether login can be enabled.
                accountInput.setText(selected);
            }
        });

        accountHistoryArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountHistoryPopup.show(v);
            }
        });

        // The watchers are attached after the account field has been prefilled, so that setText
        // does not run them; the button keeps its layout state until the user edits a field.
        loginButton.setOnClickListener(loginClickListener);
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        forgotPasswordView.setOnClickListener(forgotPasswordListener);
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both watchers use the same rule: login is enabled only while neither field is empty.
            loginButton.setEnabled(
                    accountInput.getText().length() > 0
                    && passwordInput.getText().length() > 0
            );
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Input longer than six characters is cut back to six and a tip is shown; for example,
            // typing a seventh character removes it. The delete fires this watcher again, but the
            // second pass sees length 6 and stops.
            if (s.length() > 6) {
                s.delete(6, s.length());
                ErrorHandler.showMessage(getString(R.string.tip_password_input));
            }
        }
    };

    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loginButton.setEnabled(
                    accountInput.getText().length() > 0
                            && passwordInput.getText().length() > 0
            );
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void finish() {
        finish(R.anim.gradient_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the overridden finish, so it closes with the same animation as a
        // successful login.
        finish();
    }
}
