/*
 * Holds the signed-in state in memory and mirrors it to the session PrefStore as Gson JSON under
 * the keys session, user and broker_account. Each change to the session or broker account goes
 * through sync. sync recomputes the alias fields, the guest flags and the user id, and pushes the
 * id and anonymous flag into FoundationManager. load restores the stored values. setAccount,
 * exitTradeAccount, logout and clearUserSession both sync and persist, while setSession and
 * saveAccount only sync and need save() before anything is written.
 */
package com.sollenex.android.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.User;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.common.account.AccountInfo;
import com.sollenex.android.common.account.Session;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.storage.PrefStore;
import com.sollenex.android.trade.model.BrokerAccount;

/**
 * The one session store: the user's session and profile, the current broker account and the
 * gesture-lock state, persisted in the "session" store. The public fields are read-only views
 * under the names the screens use; change them through the methods.
 */
public class AccountManager {

    static AccountManager instance;

    public Session session;
    public User user;
    /**
     * -10000 is the value sync assigns whenever there is no logged-in session.
     */
    public long userId = -10000L;
    public long currentUserId = -10000L;
    public String token;
    public String accessToken;
    public boolean hasSession;
    /**
     * Starts true so that a fresh instance counts as a guest before load or setSession has run
     * sync.
     */
    public boolean isGuest = true;
    public boolean anonymous = true;
    public boolean isAnonymous = true;
    public boolean loggingIn;
    public boolean emailAccount;
    public String loginToken;
    public boolean locked;

    /**
     * sync sets account, brokerAccount, currentAccount and tradeAccount to the same object; only
     * brokerAccount is read from storage and written back.
     */
    public BrokerAccount account;
    public BrokerAccount brokerAccount;
    public BrokerAccount currentAccount;
    public BrokerAccount tradeAccount;

    AccountManager() {
    }

    public static AccountManager getInstance() {
        return SessionManager.AccountManager.getInstance();
    }

    private PrefStore store() {
        return FoundationManager.getInstance().getStore("session");
    }

    /** Reads the persisted state back (at start). */
    final void load() {
        PrefStore store = store();
        // persist stores an absent value as an empty string, and Gson's fromJson returns null for
        // empty input, so a value never saved loads as null. The session is parsed as AccountInfo.
        session = GsonProvider.getGson().fromJson(store.getString("session", ""), AccountInfo.class);
        user = GsonProvider.getGson().fromJson(store.getString("user", ""), User.class);
        brokerAccount = GsonProvider.getGson().fromJson(store.getString("broker_account", ""), BrokerAccount.class);
        // Runs after all three reads so the derived fields reflect the loaded session and account.
        sync();
    }

    private void sync() {
        // The chained assignment keeps the four account aliases equal to brokerAccount.
        account = currentAccount = tradeAccount = brokerAccount;
        hasSession = session != null;
        token = accessToken = session == null ? null : session.accessToken;
        // A session with loggedIn false still gives hasSession true and a token, while isGuest
        // stays true and userId stays -10000.
        boolean loggedIn = session != null && session.loggedIn;
        isGuest = anonymous = isAnonymous = !loggedIn;
        userId = currentUserId = loggedIn ? session.userId : -10000L;
        // Pushed after every sync so FoundationManager sees the same user id and anonymous flag as
        // this object.
        FoundationManager.getInstance().userId = userId;
        FoundationManager.getInstance().isAnonymous = isAnonymous;
    }

    /** True while a broker account is signed in. */
    public boolean isLoggedIn() {
        return brokerAccount != null;
    }

    public void setSession(Session session) {
        this.session = session;
        sync();
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void saveAccount(AccountInfo info) {
        // Marked logged in before setSession runs sync, so the user id is taken from the session;
        // nothing is persisted here.
        info.loggedIn = true;
        setSession(info);
    }

    public void setAccount(BrokerAccount account) {
        brokerAccount = account;
        sync();
        // Persists after sync, which writes the session and user as well as the account.
        persist();
    }

    public void updateAccount(BrokerAccount account) {
        setAccount(account);
    }

    public void save() {
        persist();
    }

    public void persist() {
        PrefStore store = store();
        store.putString("session", session == null ? "" : GsonProvider.getGson().toJson(session));
        store.putString("user", user == null ? "" : GsonProvider.getGson().toJson(user));
        store.putString("broker_account", brokerAccount == null ? "" : GsonProvider.getGson().toJson(brokerAccount));
    }

    /** Refreshes what the account has bound (its telephone) from the server. */
    public void refreshAccountInfo() {
        AccountApi.getBindInfo(new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject bind) {
                // Only a present, non-JSON-null telephone is copied; when no user is loaded, the
                // response is ignored.
                if (user != null && bind != null && bind.has("telephone") && !bind.get("telephone").isJsonNull()) {
                    user.telephone = bind.get("telephone").getAsString();
                    persist();
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error, false);
            }
        });
    }

    public void refreshSession(Context context) {
        SessionManager.notifyLogin(context);
    }

    /** Leaves the broker account; the user stays logged in. */
    public void exitTradeAccount() {
        locked = false;
        setAccount(null);
    }

    /** Logs the user out of everything. */
    public void logout() {
        // Cleared before exitTradeAccount, so its setAccount(null) syncs and persists the emptied
        // session and user too; the broadcast goes out only after that.
        session = null;
        user = null;
        exitTradeAccount();
        LocalBroadcastManager.getInstance(ThemeManager.getContext())
                .sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_OUT"));
    }

    public void reset() {
        locked = false;
    }

    /**
     * Like logout, but it keeps the broker account and sends no broadcast.
     */
    final void clearUserSession() {
        session = null;
        user = null;
        sync();
        persist();
    }
}
