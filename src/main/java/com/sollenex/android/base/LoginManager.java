package com.sollenex.android.base;

/**
 * Login state reached through the session store.
 */
public final class LoginManager {

    private LoginManager() {
    }

    public static final class Holder {
        public static SessionManager.AccountManager getInstance() {
            return SessionManager.AccountManager.getInstance();
        }
    }
}
