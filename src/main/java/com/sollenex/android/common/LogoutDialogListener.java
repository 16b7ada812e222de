/*
 * Handles the logout confirmation dialog, and does nothing for any button code other than 2. On
 * code 2 it logs the account out locally and removes the push service's user alias. It then posts
 * a signed token request to /provider/oauth/token, and the reply goes to a LoginResponseListener
 * built around a new LoginSession. The version name comes from the package manager; a
 * NameNotFoundException from that lookup goes to ErrorHandler and skips the request.
 */
package com.sollenex.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.settings.AppSettings;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.base.util.StringEncoder;
import com.sollenex.android.common.account.LoginResponseListener;
import com.sollenex.android.common.account.LoginSession;
import com.sollenex.android.common.json.DigestUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.net.parser.GsonRequest;

import java.util.HashMap;
import java.util.Map;

final class LogoutDialogListener implements CommonDialog.ButtonClickListener {

    final UserInfoFragment fragment;

    LogoutDialogListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void click(CommonDialog d, int which) {
        if (which == 2) {
            SessionManager.AccountManager.getInstance().logout();
            SessionManager.AccountManager.getInstance();
            FragmentActivity activity = fragment.getActivity();
            // The alias removed is the encoded userId as read after logout() has already run.
            String account = StringEncoder.encode(String.valueOf(SessionManager.AccountManager.getInstance().userId));
            MiPushClient.unsetUserAccount(activity, account, "extra message");
            Logger.debug("unSetMiUserAccount", account);
            // The session ties the token reply to this activity, and the LoginResponseListener
            // below receives it.
            LoginSession session = new LoginSession(fragment.getActivity(), 2);
            try {
                ThemeManager.getInstance();
                Context context = ThemeManager.getContext();
                PackageManager packageManager = context.getPackageManager();
                ThemeManager.getInstance();
                String versionName = packageManager.getPackageInfo(
                        ThemeManager.getContext().getPackageName(), 0).versionName;
                String sessionId = AppSettings.getInstance().getSessionId(context);
                AccountApi accountApi = AccountApi.getInstance();
                LoginResponseListener listener = new LoginResponseListener(session);
                long timestamp = System.currentTimeMillis();
                // The sign is the md5 of sessionId, then the md5 of a fixed salt string, then the
                // millisecond timestamp, joined in that order. The same timestamp is sent as its
                // own parameter. For example, sid "abc" and timestamp 1000 give md5("abc" +
                // md5(salt) + "1000").
                String sign = DigestUtils.md5(sessionId + DigestUtils.md5("<SIGN_SALT>") + timestamp);
                Map<String, String> params = new HashMap<>();
                params.put("sid", sessionId);
                params.put("sign", sign);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("version", versionName);
                params.put("type", "1");
                // The client id and secret come from the AccountApi singleton; type "1" and
                // grant_type "password" are fixed values.
                params.put("client_id", accountApi.clientId);
                params.put("client_secret", accountApi.clientSecret);
                params.put("grant_type", "password");
                // GsonRequest maps the reply to LoginResult before the listener sees it.
                FoundationManager.getInstance().getRequestQueue().post("/provider/oauth/token", params, listener,
                        new GsonRequest(LoginResult.class));
                if (session.mode == 1 &&
                        (session.activity instanceof ThemedActivity)) {
                    ((ThemedActivity) session.activity).showProgressDialog();
                }
            } catch (PackageManager.NameNotFoundException e) {
                ErrorHandler.handle(e);
            }
        }
    }
}
