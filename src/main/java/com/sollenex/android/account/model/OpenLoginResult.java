/*
 * Extends the login result with openid and unionid, both filled in by Gson.
 */
package com.sollenex.android.account.model;

import com.google.gson.annotations.Expose;

public class OpenLoginResult extends LoginResult {

    @Expose
    private String openid;

    @Expose
    private String unionid;
}
