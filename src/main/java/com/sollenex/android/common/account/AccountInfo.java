package com.sollenex.android.common.account;

/**
 * A session obtained by verification, with what the login told about the account.
 */
public class AccountInfo extends Session {
    public boolean thirdAuth;
    public boolean thirdAuthPending;
    public boolean needBindPhone;
    public String telephoneBinded;
}
