/*
 * Holds integer identifiers for string resources; the keystore password entry is assigned in a
 * static initializer rather than inline.
 */
package com.sollenex.android.net;

public final class AppResources {
  public static final class StringRes {
    public static final int app_name = 2131165997;
    public static final int dns_app_name = 2131166040;
    public static final int foundation_app_name = 2131166052;
    public static final int xqc_app_name = 2131166324;
    public static final int xqc_ssl_keystore_pass;

    static {
      xqc_ssl_keystore_pass = 2131166325;
    }
  }
}
