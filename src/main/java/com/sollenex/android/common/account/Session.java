package com.sollenex.android.common.account;

/**
 * The user's session: tokens, their lifetime in milliseconds and whether a user is logged in (a
 * guest session has tokens but no user).
 */
public class Session {
    public String accessToken;
    public String refreshToken;
    public long expiresIn;
    public long userId;
    public long createdAt;
    public boolean loggedIn;
    public long loginTime;
}
