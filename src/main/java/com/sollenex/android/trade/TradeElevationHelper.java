/*
 * Decides when the broker account's trade access has to be re-established and runs the trade
 * password prompt. Static entry points either ask the server for the write or read token status,
 * or start straight from an error code. Each path builds a helper that holds the code and a dialog
 * callback, then calls refreshToken. refreshToken acts only on code "70005": it broadcasts
 * START_REFRESH_TOKEN and shows a PasswordDialog. Success, cancel and any failure choice other
 * than retry each broadcast END_REFRESH_TOKEN before the callback is told the result.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.api.ResultParser;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.trade.fragment.PasswordDialog;
import com.sollenex.android.trade.model.BrokerAccount;

import java.util.HashMap;
import java.util.Map;

public final class TradeElevationHelper {

    /**
     * Replaced on each prompt, including retries after a failure.
     */
    private PasswordDialog pwdDialog;
    Activity activity = null;
    /**
     * May be null; every use checks it before calling.
     */
    ElevationDialogCallback callbackAdapter;

    /**
     * Only "70005" makes refreshToken do anything.
     */
    private String errorCode = null;

    private TradeElevationHelper(String code, Activity activity) {
        this.activity = activity;
        this.errorCode = code;
    }

    public interface ElevationCallback {
        void onElevated();
        void onCancel();
    }

    public interface ElevationDialogCallback {
        void onElevated();
        void onCancel();
    }

    /**
     * Only builds the helper; nothing is shown until refreshToken or show is called.
     */
    public static TradeElevationHelper create(String errorCode, Activity activity, ElevationDialogCallback callback) {
        TradeElevationHelper helper = new TradeElevationHelper(errorCode, activity);
        helper.callbackAdapter = callback;
        return helper;
    }

    public static boolean isTokenExpired(String errorCode) {
        if ("70005".equals(errorCode)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isElevationRequired(String errorCode) {
        return isReauthRequired(errorCode);
    }

    /**
     * A helper created with either of these codes does nothing on refreshToken, because that
     * method checks only "70005".
     */
    public static boolean isReauthRequired(String errorCode) {
        if ("70011".equals(errorCode) || "72101".equals(errorCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The left button reads "forgot password" or "cancel" depending on forgetPwd, and the right
     * button reads "try again". The handler in showElevationDialog treats id 2 as retry and 0 as
     * the optional forgot-password step.
     */
    public static void showErrorDialog(final Context context,
                                       ErrorResponse errorResponse,
                                       boolean forgetPwd,
                                       CommonDialog.ButtonClickListener listener) {
        CommonDialog dialog = CommonDialog.create(context, listener);
        dialog.setMessage(errorResponse.errorDescription);
        dialog.setRightButton(ResourceHelper.getString(R.string.try_again));
        if (forgetPwd) {
            dialog.setLeftButton(ResourceHelper.getString(R.string.account_forget_password));
        } else {
            dialog.setLeftButton(ResourceHelper.getString(R.string.cancel));
        }
        dialog.show();
    }

    public static void showErrorDialog(final Activity activity, final ErrorResponse error, final ElevationCallback callback) {
        CommonDialog dialog = CommonDialog.create(activity, new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog commonDialog, int which) {
                // Only id 2 starts the refresh with the error's own code. Any other id does
                // nothing here, so the callback hears nothing on cancel.
                switch (which) {
                    case 2:
                        TradeElevationHelper.create(error.errorCode, activity, new ElevationCallbackAdapter(callback)).refreshToken();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setTitle(activity.getString(R.string.common_alert)).setMessage(error.getMessage())
                .setLeftButton(activity.getResources().getString(R.string.cancel))
                .setRightButton(activity.getResources().getString(R.string.confirm))
                .show();
    }

    /**
     * Needs a non-null broker account, whose aid and write token are sent to the status endpoint.
     * Only an EXPIRED status leads to the password prompt, through code "70005". Any other status,
     * and any request error, goes straight to onElevated.
     */
    public static void requireElevation(Activity activity, ElevationCallback callback) {
        BrokerAccount brokerAccount = SessionManager.AccountManager.getInstance().brokerAccount;
        TradeApi.getInstance();
        String aid = brokerAccount.getAid();
        String wat = brokerAccount.getWriteAccessToken();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(Object data) {
                BrokerAccount.TokenStatus status = (BrokerAccount.TokenStatus) data;
                if (status == BrokerAccount.TokenStatus.EXPIRED) {
                    TradeElevationHelper.create("70005", activity, new ElevationCallbackAdapter(callback)).refreshToken();
                } else {
                    callback.onElevated();
                }
            }

            @Override
            public void onErrorResponse(RequestError errorResponse) {
                callback.onElevated();
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("write_access_token", wat);
        ResultParser<BrokerAccount.TokenStatus> parser = new ResultParser<BrokerAccount.TokenStatus>(
                "write_access_token_status", BrokerAccount.TokenStatus.class);
        FoundationManager.getInstance().getRequestQueue().request("/tc/snowx/IB/account/access_token/status", params, listener, parser);
    }

    /** Before trading or opening the order history: the write token is checked as for an order. */
    public static void elevate(Activity activity, ElevationCallback callback) {
        requireElevation(activity, callback);
    }

    /**
     * Same behaviour as elevate: the write token status is checked first.
     */
    public static void requestElevation(Activity activity, ElevationCallback callback) {
        requireElevation(activity, callback);
    }

    /** After a request failed with the error: the trade password is asked for when the token expired. */
    public static void elevateOnError(Activity activity, ErrorResponse error, ElevationCallback callback) {
        // With any code other than "70005" nothing is shown, and the callback is not called.
        create(error.errorCode, activity, new ElevationCallbackAdapter(callback)).refreshToken();
    }

    /**
     * Like showElevationError, this only returns a configured helper; the caller still has to call
     * show or refreshToken.
     */
    public static TradeElevationHelper buildErrorDialog(String errorCode, Activity activity, ElevationDialogCallback callback) {
        return create(errorCode, activity, callback);
    }

    public static TradeElevationHelper showElevationError(String errorCode, Activity activity, ElevationDialogCallback callback) {
        return create(errorCode, activity, callback);
    }

    /** Asks for the trade password right away, whatever the token's state. */
    public static void showElevationDialog(Activity activity, ElevationCallback callback) {
        // With a null code, refreshToken would do nothing, so this calls the instance prompt
        // directly. START_REFRESH_TOKEN is not sent, but the usual END_REFRESH_TOKEN broadcasts
        // still happen.
        create(null, activity, new ElevationCallbackAdapter(callback)).showElevationDialog();
    }

    public void show() {
        refreshToken();
    }

    /**
     * Mirrors requireElevation but checks the read token, reading its status from the
     * "read_access_token_status" field. An EXPIRED status prompts for the password; anything else,
     * including a failed request, counts as elevated.
     */
    public static void checkReadToken(Activity activity, ElevationCallback callback) {
        BrokerAccount brokerAccount = SessionManager.AccountManager.getInstance().brokerAccount;
        TradeApi.getInstance();
        String aid = brokerAccount.getAid();
        String rat = brokerAccount.getReadAccessToken();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(Object data) {
                BrokerAccount.TokenStatus status = (BrokerAccount.TokenStatus) data;
                if (status == BrokerAccount.TokenStatus.EXPIRED) {
                    TradeElevationHelper.create("70005", activity, new ElevationCallbackAdapter(callback)).refreshToken();
                } else {
                    callback.onElevated();
                }
            }

            @Override
            public void onErrorResponse(RequestError errorResponse) {
                callback.onElevated();
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("read_access_token", rat);
        ResultParser<BrokerAccount.TokenStatus> parser = new ResultParser<BrokerAccount.TokenStatus>(
                "read_access_token_status", BrokerAccount.TokenStatus.class);
        FoundationManager.getInstance().getRequestQueue().request("/tc/snowx/IB/account/access_token/status", params, listener, parser);
    }

    public void refreshToken() {
        // START is broadcast before the dialog opens, so listeners see the refresh begin before
        // any END from the dialog's outcome.
        if ("70005".equals(errorCode)) {

            ThemeManager.getInstance();
            LocalBroadcastManager
                    .getInstance(ThemeManager.getAppContext())
                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.START_REFRESH_TOKEN"));

            showElevationDialog();
        }
    }

    void showElevationDialog() {
        // The result listener is attached after show(), on this new dialog instance.
        pwdDialog = PasswordDialog.create(activity, false);
        pwdDialog.show();
        pwdDialog.resultListener = new PasswordDialog.ResultListener() {
            @Override
            public void onSuccess() {
                ThemeManager.getInstance();
                LocalBroadcastManager
                        .getInstance(ThemeManager.getAppContext())
                        .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                if (callbackAdapter != null) {
                    callbackAdapter.onElevated();
                }
            }

            @Override
            public void onFailure(ErrorResponse response, boolean forgotPassword) {
                // The error dialog's buttons decide what follows: leave the flow or retry.
                CommonDialog.ButtonClickListener listener = new CommonDialog.ButtonClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int buttonId) {
                        switch (buttonId) {
                            // If forgotPassword is set, the password-update page opens first;
                            // either way the refresh ends and the callback gets onCancel.
                            case 0:
                                if (forgotPassword) {
                                    Navigator.openUrl(UrlBuilder.build("/ib/updatePass"), activity);
                                }

                                ThemeManager.getInstance();
                                LocalBroadcastManager
                                        .getInstance(ThemeManager.getAppContext())
                                        .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));

                                if (callbackAdapter != null) {
                                    callbackAdapter.onCancel();
                                }
                                break;
                            case 2:
                                // Retry opens a fresh PasswordDialog with no END broadcast, so the
                                // refresh stays in progress.
                                showElevationDialog();
                                break;
                            default:
                                // Any other button ends the refresh the same way as button 0, but
                                // without opening the password page.
                                ThemeManager.getInstance();
                                LocalBroadcastManager
                                        .getInstance(ThemeManager.getAppContext())
                                        .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));

                                if (callbackAdapter != null) {
                                    callbackAdapter.onCancel();
                                }
                                break;
                        }
                    }
                };
                showErrorDialog(activity, response, forgotPassword, listener);
            }

            @Override
            public void onCancel() {

                // Closing the password prompt ends the refresh and reports onCancel, the same as
                // leaving from the error dialog.
                ThemeManager.getInstance();
                LocalBroadcastManager
                        .getInstance(ThemeManager.getAppContext())
                        .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                if (callbackAdapter != null) {
                    callbackAdapter.onCancel();
                }
            }
        };
    }

}
