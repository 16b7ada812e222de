package com.sollenex.android.base.storage.prefs;

import com.sollenex.android.base.SessionManager;
import com.sollenex.android.common.account.AccountInfo;
import com.sollenex.android.common.account.ThirdAuthData;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.FoundationManager;

/**
 * What a login told about the account beyond its session: the third-party sign-in data and
 * whether the account still has no telephone bound.
 */
public final class UserLogonDataPrefs {

    private UserLogonDataPrefs() {
    }

    public static void storeThirdAuthLogonData(ThirdAuthData data) {
        FoundationManager.getInstance().getStore("user_logon").putString("third_auth",
                GsonProvider.getGson().toJson(data));
    }

    /** True for an account logged in by e-mail whose login asked it to bind a telephone first. */
    public static boolean isEmailAccountUnboundPhone() {
        SessionManager.AccountManager store = SessionManager.AccountManager.getInstance();
        return store.emailAccount && store.session instanceof AccountInfo
                && ((AccountInfo) store.session).needBindPhone
                && android.text.TextUtils.isEmpty(((AccountInfo) store.session).telephoneBinded);
    }
}
