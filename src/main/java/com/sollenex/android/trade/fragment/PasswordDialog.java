/*
 * Prompts for the six-character broker password, optionally with an image captcha, and exchanges
 * it for a write access token for the current account. The static create method builds the Bundle
 * for the private constructor, and it forces the captcha on if the server asked for one within the
 * last five minutes; that time is kept in a static field shared by every dialog. submitPassword
 * shows a loading dialog, calls TradeApi.refreshAccessToken and reports through the public
 * resultListener, so outcomes are dropped while that listener is null. A custom TradeKeyboard
 * replaces the system keyboard for both inputs, and the dialog slides up so it stays centred above
 * that keyboard.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.ThemeUtils;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.api.ResultParser;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.common.ui.widget.LoadingDialog;
import com.sollenex.android.common.ui.widget.TradeKeyboard;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.util.GsonHolder;
import com.sollenex.android.trade.TradeElevationHelper;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.trade.view.PasswordInputView;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public final class PasswordDialog extends CommonDialog {
    /**
     * Milliseconds of the last server captcha demand, or 0 for none. It is cleared after a success
     * that is reported to a listener.
     */
    private static long lastCaptchaTime = 0;

    private PasswordInputView passwordInput;
    private Activity          activity;
    private TextView          titleView2;

    private View      verifyCodeRow;  //验证码布局
    private ImageView verifyCodeImage;//验证码图片
    private EditText  verifyCodeInput;//验证码输入框


    /**
     * Decides at construction whether the captcha row is shown. It also gates auto-submit: while
     * it is true, completing the password does not submit, and confirm must be pressed.
     */
    private boolean needVerifyCode = true;
    public ResultListener resultListener = null;
    /**
     * Hash returned with the most recently loaded captcha image.
     */
    private String contentHash = null;
    private String verifyCodeUrl = null;

    private TradeKeyboard keyboardController;
    private Dialog loadingDialog = null;

    private PasswordDialog(final Activity activity, Bundle args) {
        super(activity);
        this.activity = activity;
        needVerifyCode = args.getBoolean("arg_need_verify_code");
        verifyCodeUrl = args.getString("arg_verify_code_url");

        // The inflater is cloned into a themed context so that the layout uses the app's current
        // theme style.
        ContextThemeWrapper crt = new ContextThemeWrapper(activity, ThemeUtils.getThemeStyle());
        LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(crt);
        View content = inflater.inflate(R.layout.trade_dialog_password_input, null);

        verifyCodeInput = (EditText) content.findViewById(R.id.verify_code);
        verifyCodeImage = (ImageView) content.findViewById(R.id.verify_code_image);

        verifyCodeRow = content.findViewById(R.id.verify_code_row);
        verifyCodeRow.setVisibility(needVerifyCode ? View.VISIBLE : View.GONE);

        passwordInput = (PasswordInputView) content.findViewById(R.id.password);
        passwordInput.setShowFixedLengthInput(true);
        passwordInput.setPasswordLength(6);

        if (needVerifyCode) {
            requestVerifyCode(verifyCodeUrl);
        }

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Bitmask test for the done action. It submits only when some text was entered;
                // otherwise it returns false so the default editor handling runs.
                if ((actionId & EditorInfo.IME_ACTION_DONE) == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                        submitPassword();
                        return true;
                    }
                }
                return false;
            }
        });

        titleView2 = (TextView) content.findViewById(R.id.title);
        String loginPasswordTitle = activity.getString(R.string.common_broker_password_title);
        passwordInput.setHint(loginPasswordTitle);
        titleView2.setText(loginPasswordTitle);

        // Button 0 cancels and button 2 confirms; any other index is ignored.
        buttonClickListener = new ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int button) {
                switch (button) {
                    case 0: // cancel
                        cancel();
                        break;
                    case 2: // confirm
                        submitPassword();
                        if (keyboardController != null) {
                            keyboardController.hide();
                        }
                        break;
                }
            }
        };

        addContent(content);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        if (needVerifyCode) {
            setLeftButton(activity.getString(R.string.cancel));
            setRightButton(activity.getString(R.string.confirm));
        }
        // Confirm starts disabled. The watcher below enables it as soon as the password field
        // holds at least one character and disables it again when the field is emptied.
        rightButton.setEnabled(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView viewButton = rightButton;
                if (s.length() <= 0) {
                    viewButton.setEnabled(false);
                } else {
                    viewButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setPasswordInputListener(new PasswordInputView.PasswordInputListener() {
            @Override
            public void onPasswordComplete() {
                // 当前输入框不显示验证码的才直接触发请求
                if(!needVerifyCode) {
                    // Without a captcha, a completed password closes the dialog and submits after
                    // 200 ms. The loading dialog is built on the activity, so it still shows after
                    // this dialog is gone.
                    ThreadPools.mainThreadWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            dismiss();
                            submitPassword();
                            if (keyboardController != null) {
                                keyboardController.hide();
                            }
                        }
                    }, 200, TimeUnit.MILLISECONDS);
                }
            }
        });

        content.findViewById(R.id.input_switch).setVisibility(View.GONE);//切换按钮隐藏

        verifyCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode(verifyCodeUrl);
            }
        });

        // The custom keyboard types into the password field, and it is given the dialog's
        // background frame as its parent container.
        keyboardController =  new TradeKeyboard(this.activity, passwordInput);
        keyboardController.parentContainer =
                (FrameLayout) findViewById(R.id.common_dialog_background);

        keyboardController.listener = new TradeKeyboard.VisibilityListener() {
            @Override
            public void onVisibilityChanged() {

                // Slides the dialog up by half the keyboard height. For a 600 px keyboard that is
                // 300 px. When the slide ends, setMargin pins the dialog at its new spot and a
                // zero translation replaces the finished animation, so the dialog does not snap
                // back.
                final int y = - keyboardController.keyboardView.getMeasuredHeight()/2;
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, y);
                anim.setDuration(200);
                container.startAnimation(anim);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        PasswordDialog.this.setMargin(
                                keyboardController.keyboardView.getMeasuredHeight());

                        TranslateAnimation aniInfo = new TranslateAnimation(0, 0, 0,
                                0);
                        container.setAnimation(aniInfo);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        };

        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves focus and opens the custom keyboard on touch. It returns false so that
                // normal touch handling, such as cursor placement, still runs.
                focusAndShowKeyboard(passwordInput);
                return false;
            }
        });

        verifyCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusAndShowKeyboard(verifyCodeInput);
                return false;
            }
        });

        // The dialog opens with the password field focused and the keyboard showing.
        focusAndShowKeyboard(passwordInput);
    }

    public static PasswordDialog create(final Activity activity, boolean needVerifyCode) {
        Bundle args = new Bundle();
        long captchaDate = System.currentTimeMillis();
        // Five minutes is 300000 ms. A captcha demanded at time T forces one for any dialog
        // created before T+5 min, whatever the caller passes. With lastCaptchaTime at 0 the
        // difference is huge, so the argument decides.
        boolean needCaptcha = (captchaDate - lastCaptchaTime < 5 * 60 * 1000);
        args.putBoolean("arg_need_verify_code", needCaptcha ? true : needVerifyCode);
        args.putString("arg_verify_code_url", null);

        return new PasswordDialog(activity, args);
    }

    @Override
    public void cancel() {
        // After the normal cancel, the listener is told and the custom keyboard is hidden.
        super.cancel();

        if (resultListener != null) {
            resultListener.onCancel();
        }

        if (keyboardController != null) {
            keyboardController.hide();
        }

    }

    private void focusAndShowKeyboard(EditText targetInputField){
        targetInputField.requestFocus();
        keyboardController.showTradePasswordKeyboard(targetInputField, new TradeKeyboard.KeyboardCallback() {
        });
    }

    /**
     * Fixes the dialog at 282 dp wide, bottom-aligned, and centres it in the space above the
     * keyboard. For example, a 1920 px screen, a 600 px dialog and a 600 px keyboard give (600 +
     * 1320) / 2 = 960 px of bottom margin, which leaves 360 px both above and below the dialog
     * within the 1320 px above the keyboard.
     */
    private void setMargin(int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) ScreenUtils.dipToPx(this.context, 282),
                container.getHeight());
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin =
                (bottom + (ScreenUtils.getScreenHeight(this.context) - container.getMeasuredHeight())) / 2;
        container.setLayoutParams(params);
        container.invalidate();
    }

    /**
     * 请求刷新验证码图片
     */
    private void requestVerifyCode(String url){
        TradeApi.getInstance();
        ResponseListener<JsonObject> responseListener = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Responses that arrive after the dialog has closed are ignored.
                if(!isShowing() || response == null){
                    return;
                }

                // Expects the content, encode and content_hash fields. Only base64 content is
                // decoded into the image; any other encoding keeps the previous image but still
                // replaces the hash.
                if (response != null && response.has("content")) {
                    String content = response.get("content").getAsString();
                    String encode = response.get("encode").getAsString();
                    contentHash = response.get("content_hash").getAsString();
                    if ("base64".equals(encode)) {
                        byte[] data = Base64.decode(content, Base64.DEFAULT);
                        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                        verifyCodeImage.setImageBitmap(b);
                    }
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
               ErrorHandler.handle(error);
            }
        };

        // Plain GET with no extra parameters, with the body parsed as a JsonObject.
        FoundationManager.getInstance().getRequestQueue()
                .get(url, new HashMap<String, String>(), responseListener, new ResultParser<>(JsonObject.class));
    }

    private void submitPassword() {
        String requestingTips = activity.getString(R.string.requesting);
        // A loading dialog left from an earlier submit is closed first so that repeated submits do
        // not stack spinners.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity, requestingTips);
        loadingDialog.show();

        // Uses whichever account the session manager currently holds, together with the password
        // typed so far.
        BrokerAccount brokerAccount = SessionManager.AccountManager.getInstance().currentAccount;
        String accountId = brokerAccount.getAccountNumber();
        String loginPassword = passwordInput.getText().toString();

        try {
            TradeApi.getInstance();
            // Requests a token of the write_access_token kind for that account. Each callback
            // first removes the loading dialog.
            TradeApi.refreshAccessToken("write_access_token",
                    accountId, loginPassword, new ResponseListener<BrokerAccount>() {
                        @Override
                        public void onResponse(BrokerAccount signedInAccount) {
                            dismissLoading();
                            // save the signed-in account to the account manager
                            SessionManager.AccountManager.getInstance().updateAccount(signedInAccount);
                            if (resultListener != null) {
                                resultListener.onSuccess();
                                // A success clears the captcha window, so later dialogs go back to
                                // the caller's choice.
                                lastCaptchaTime = 0;
                            }
                        }

                        @Override
                        public void onErrorResponse(RequestError error) {
                            dismissLoading();

                            // Structured server errors go to the listener, and any other error
                            // goes to the global handler.
                            if (error instanceof ErrorResponse) {
                                ErrorResponse errorResponse = (ErrorResponse) error;

                                // 如果当前弹框没有显示过验证码, 且后续又从状态返回里面识别到需要验证码, 则要求展示验证码
                                if(!needVerifyCode) {
                                    // The error's data is parsed as JSON. A true need_captcha both
                                    // marks this dialog and starts the five-minute window, so the
                                    // next dialog shows the captcha.
                                    JsonObject resultJsonObject =
                                            GsonHolder.getGson().fromJson(errorResponse.data, JsonObject.class);
                                    if (resultJsonObject != null) {
                                        if (resultJsonObject.has("need_captcha")) {
                                            if (resultJsonObject.get("need_captcha").getAsBoolean()) {
                                                needVerifyCode = true;
                                                lastCaptchaTime = System.currentTimeMillis();
                                            }
                                        }
                                    }
                                    // Either of these two error codes also marks the dialog as
                                    // needing a captcha, but it does not start the five-minute
                                    // window.
                                    if ("72102".equals(errorResponse.errorCode)
                                            || "72103".equals(errorResponse.errorCode)) {
                                        if (!needVerifyCode) {
                                            needVerifyCode = true;
                                        }
                                    }
                                }
                                // The listener also learns whether the error code calls for
                                // elevation, as judged by TradeElevationHelper.
                                boolean is10a = TradeElevationHelper.isElevationRequired(errorResponse.errorCode);
                                if (resultListener != null) {
                                    resultListener.onFailure(errorResponse, is10a);
                                }
                            } else {
                                ErrorHandler.handle(error);
                            }
                        }
                    });
        } catch (GeneralSecurityException e) {
            ErrorHandler.handle(e);
        } catch (UnsupportedEncodingException e) {
            ErrorHandler.handle(e);
        }


    }

    /**
     * Callbacks for the caller. onSuccess follows a token refresh; onFailure carries the server
     * error and the elevation flag; onCancel follows a cancel.
     */
    public interface ResultListener {
        public void onSuccess();

        public void onFailure(ErrorResponse error, boolean elevation);

        public void onCancel();
    }

    /**
     * The field is cleared only when dismiss succeeds. If the window is already gone, the
     * exception is swallowed and the reference is kept.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException e) {
                // the loading dialog may no longer be attached to a window
            }
        }
    }
}
