package com.sollenex.android.common.account;

/**
 * The data of a login treated as a third-party one (an account without a screen name), kept by
 * UserLogonDataPrefs until the account is completed.
 */
public class ThirdAuthData {
}
