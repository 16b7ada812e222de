/*
 * Drives account verification for an AccountVerificationActivity by calling AccountApi and
 * reporting results back to that activity. The constructor starts a login and keeps its access
 * token both in a field and in the session. The later send and verify calls pass that field, so
 * they send a null token until that response arrives. Each request uses a HostedCallback bound to
 * the activity, and each failure goes to ErrorHandler. Successful SMS and email sends start the
 * activity's countdown, and a successful password-free login saves and persists a new AccountInfo
 * before refreshing the session.
 */
package com.sollenex.android.common.account.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.account.model.RequestResult2;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.storage.prefs.DefaultPrefs;
import com.sollenex.android.base.storage.prefs.UserLogonDataPrefs;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.common.account.AccountInfo;
import com.sollenex.android.common.account.AccountVerificationActivity;
import com.sollenex.android.common.account.FinishActivityAction;
import com.sollenex.android.common.account.ThirdAuthData;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.account.contract.AccountContract;
import com.sollenex.android.common.json.ThreadPools;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.parser.GsonRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class AccountVerificationPresenter implements AccountContract.VerifyPresenter {
    /**
     * Uses the activity's class name, so this presenter's log lines appear under the activity's
     * tag.
     */
    private static final String TAG = AccountVerificationActivity.class.getSimpleName();

    /**
     * Set only by the constructor's login response; read by the send and verify calls below.
     */
    private String accessToken;

    private AccountVerificationActivity activity;

    public AccountVerificationPresenter(AccountVerificationActivity cal) {
        super();
        activity = cal;
        // The login is asynchronous, so the constructor returns before accessToken is set.
        AccountApi.getInstance().loginByPassword(null, null, null, new HostedCallback<LoginResult>(activity) {
            @Override
            public void onResponse(LoginResult result) {
                AccountVerificationPresenter.this.accessToken = result.accessToken;
                SessionManager.Holder.getInstance().accessToken = accessToken;
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handleError(error);
            }

        });
    }

    @Override
    public void start() {
    }

    @Override
    public void destroy() {
    }

    /**
     * On a non-null response, remembers the phone number, builds an AccountInfo from the tokens
     * and user, and saves it; a null response is only logged.
     */
    @Override
    public void loginWithoutPassword(final String areaCode, final String phoneNum, String smsCode) {
        AccountApi.getInstance().loginByTelephoneCode(areaCode, phoneNum, smsCode, new HostedCallback<LoginResult>(activity) {

            @Override
            public void onResponse(LoginResult response) {
                Logger.debug(TAG, "loginWithoutPassword onResponse response = " + response);
                if (response != null) {
                    final String accessToken = response.accessToken;
                    final long expiresIn = response.expiresIn;
                    final String refreshToken = response.refreshToken;
                    final com.sollenex.android.account.model.User user = response.user;
                    // An empty number is not written, so any account name stored earlier is kept.
                    if (!TextUtils.isEmpty(phoneNum)) {
                        DefaultPrefs.putString("user_account", phoneNum, activity);
                    }

                    // expiresIn is multiplied by 1000 * 60 to give milliseconds, so 30 becomes
                    // 1,800,000.
                    final long expires = expiresIn * 1000 * 60;
                    AccountInfo info = new AccountInfo();
                    info.accessToken = accessToken;
                    info.refreshToken = refreshToken;
                    info.expiresIn = expires;
                    info.loginTime = System.currentTimeMillis();
                    info.userId = user.userId;
                    info.createdAt = user.createdAt.getTime();
                    info.thirdAuth = false;

                    if (TextUtils.isEmpty(user.getScreenName())) {
                        // 没有昵称时按第三方登录处理
                        info.thirdAuth = true;
                        info.thirdAuthPending = true;
                        // 第三方登录相关数据要存起来
                        ThirdAuthData authData = new ThirdAuthData();
                        SessionManager.Holder.getInstance();
                        // The stored ThirdAuthData is newly constructed, and nothing is assigned
                        // to it before it is stored.
                        UserLogonDataPrefs.storeThirdAuthLogonData(authData);
                    }

                    // Only a userState of exactly 110002 marks the account as needing a phone
                    // binding and copies the server's bound-phone value.
                    if (response.userState == 110002) {
                        info.needBindPhone = true;
                        info.telephoneBinded = response.getTelephoneBinded();
                    }
                    // The account is saved, then persisted, then the session is refreshed with the
                    // activity as context.
                    SessionManager.Holder.getInstance().saveAccount(info);
                    SessionManager.Holder.getInstance().persist();

                    SessionManager.Holder.getInstance().refreshSession((Context) activity);
                } else {
                    Logger.error(TAG, "onLoginResponse result = null!!");
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                Logger.debug(TAG, "onErrorResponse error = " + error);
                ErrorHandler.handleError(error);
            }
        });
    }

    @Override
    public void sendPhoneVerification(final String areaCode, final String phoneNum, final boolean isVoiceCall) {

        // Shared by both branches below; on success only the SMS path starts the countdown and
        // shows a toast, while the voice path shows nothing.
        HostedCallback listener = new HostedCallback<Object>(activity) {
            @Override
            public void onResponse(Object d) {
                if (!isVoiceCall) {
                    activity.startCountdown(areaCode, phoneNum);
                    ErrorHandler.showToast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handleError(error);
            }
        };

        // Picks the endpoint; both send the token stored by the constructor's login.
        if (isVoiceCall) {
            AccountApi.getInstance().sendVoiceCode(areaCode, phoneNum, accessToken, listener);
        } else {
            AccountApi.getInstance().sendSmsCode(areaCode, phoneNum, accessToken, listener);
        }
    }

    @Override
    public void sendPhoneCode(String areaCode, String phoneNum) {
        // Delegates with isVoiceCall true, so this requests a voice code and starts no countdown.
        sendPhoneVerification(areaCode, phoneNum, true);
    }

    @Override
    public void verifyPhoneNumber(final String areaCode, final String phoneNum, String smsCode, String newAreaCode, String newPhoneNum) {
        // Arguments go in the order code, number, area code, token, then the new area code and
        // number.
        AccountApi.getInstance().verifySmsCode(smsCode, phoneNum, areaCode, accessToken, newAreaCode, newPhoneNum, new HostedCallback<RequestResult2>(activity) {
            @Override
            public void onResponse(RequestResult2 response) {
                AccountVerificationActivity activity = AccountVerificationPresenter.this.activity;
                // In mode 3 a success shows a toast, opens VerifyPhoneNumActivity with intent type
                // 4 and the typed account as the original phone, and finishes this activity one
                // second later on a worker thread; other modes only forward response.success.
                if (activity.mode == 3) {
                    if (response.success) {
                        activity.onVerifyFinished(true);
                        ErrorHandler.showToast(activity.getResources().getString(R.string.account_verify_succeed));
                        // 验证通过后进入手机号验证页面
                        Intent intent = new Intent(activity, VerifyPhoneNumActivity.class);
                        intent.putExtra("extra_verify_phone_intent", 4);
                        intent.putExtra("extra_original_phone", activity.accountInput.getText().toString());
                        activity.startActivity(intent);
                        ThreadPools.EXECUTOR_WORKER.schedule(new FinishActivityAction(activity), 1L, TimeUnit.SECONDS);
                    } else {
                        // On a failure in mode 3, the server's message is shown before false is
                        // reported.
                        ErrorHandler.showToast(response.message);
                        activity.onVerifyFinished(false);
                    }
                } else {
                    activity.onVerifyFinished(response.success);
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handleError(error);
            }
        });
    }

    @Override
    public void sendEmailCode(String email) {
        // On success, starts the countdown with no area code or number, since this is the email
        // path.
        final HostedCallback mCountdownCallback = new HostedCallback<Object>(activity) {
            @Override
            public void onResponse(Object d) {
                activity.startCountdown(null, null);
                ErrorHandler.showToast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handleError(error);
            }
        };
        AccountApi.getInstance();
        String token = accessToken;
        // Posts through the shared request client rather than AccountApi, sending the email and
        // the stored access token as parameters and parsing the reply as RequestResult2.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("access_token", token);
        FoundationManager.getInstance().getRequestClient()
                .post("/account/email/send_verification_code", params, mCountdownCallback, new GsonRequest(RequestResult2.class));
    }
    
}
