package com.sollenex.android.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.account.model.User;
import com.sollenex.android.router.Router;
import com.sollenex.android.trade.model.BrokerAccount;

/**
 * Entry point of the session store ({@link com.sollenex.android.base.AccountManager}): the shapes
 * the screens reach it by, and the login navigation.
 */
public final class SessionManager {

    private static final SessionManager instance = new SessionManager();

    /**
     * Set only inside AccountManager.getInstance() when the store is first built; until then it is
     * null, so callers should go through getInstance().
     */
    public static AccountManager accountManager;

    private SessionManager() {
    }

    /** The store's view for Kotlin callers, where "user" is the signed-in broker account. */
    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Not cached here; going through getInstance() each time is what builds and loads the store on
     * first use.
     */
    private static AccountManager store() {
        return AccountManager.getInstance();
    }

    public boolean isLoggedIn() {
        return store().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isMobileBound() {
        // Needs both a user and a non-empty telephone; with no user this is false instead of
        // throwing.
        return store().user != null && !android.text.TextUtils.isEmpty(store().user.telephone);
    }

    public BrokerAccount getBrokerAccount() {
        return store().brokerAccount;
    }

    public void setBrokerAccount(BrokerAccount account) {
        // Writes through the store's setAccount rather than assigning brokerAccount directly.
        store().setAccount(account);
    }

    public BrokerAccount getAccount() {
        return store().brokerAccount;
    }

    public BrokerAccount getCurrentAccount() {
        return store().brokerAccount;
    }

    /**
     * Despite the name, this returns the broker account, like getUser().
     */
    public BrokerAccount getCurrentUser() {
        return store().brokerAccount;
    }

    public BrokerAccount getUser() {
        return store().brokerAccount;
    }

    public BrokerAccount getTradeAccount() {
        return store().brokerAccount;
    }

    public boolean hasTradeAccount() {
        return store().brokerAccount != null;
    }

    public long getCurrentUserId() {
        return store().userId;
    }

    /** The session store itself. */
    public static final class AccountManager extends com.sollenex.android.base.AccountManager {
        public static AccountManager getInstance() {
            // instance here is the shared field inherited from the base store, not the outer
            // SessionManager's field.
            if (instance == null) {
                AccountManager store = new AccountManager();
                // Both references are set before load() runs, so a call to getInstance() made
                // during loading gets this store back instead of building a second one.
                instance = store;
                SessionManager.accountManager = store;
                store.load();
            }
            return (AccountManager) instance;
        }
    }

    public static final class Holder {
        public static AccountManager getInstance() {
            return AccountManager.getInstance();
        }
    }

    public static final class State {
        public static AccountManager getInstance() {
            return AccountManager.getInstance();
        }
    }

    public static void login(Context context) {
        // Passes no bundle; showLogin, showLoginPage, startLogin, requireLogin and requestLogin
        // all end here.
        Router.getInstance().openWithBundle(context, "router://login", null);
    }

    public static void showLogin(Context context) {
        login(context);
    }

    public static void showLoginPage(Context context) {
        login(context);
    }

    public static void startLogin(Context context) {
        login(context);
    }

    public static void requireLogin(Context context) {
        login(context);
    }

    public static void requestLogin(Context context) {
        login(context);
    }

    public static void showBindMobile(Context context) {
        Router.getInstance().openWithBundle(context, "router://bind_phone", null);
    }

    public static void notifyLogin(Context context) {
        // Goes through LocalBroadcastManager, so only receivers registered with it inside this app
        // see the action.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_IN"));
    }

    public static void refreshSession() {
        // Sends the same logged-in broadcast as notifyLogin, using the application context.
        notifyLogin(ThemeManager.getContext());
    }

    /** Drops the user's session, keeping the broker account. */
    public static void clearSession() {
        // clearUserSession() runs on the store, which getInstance() builds and loads first if no
        // one has used it yet.
        AccountManager.getInstance().clearUserSession();
    }
}
