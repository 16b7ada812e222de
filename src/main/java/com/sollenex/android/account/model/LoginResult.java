/*
 * Holds the token response that Gson parses from the OAuth endpoint: the access and refresh
 * tokens, the expiry, the logged-in User, and the third-party screen name and image.
 * getTelephoneBinded turns a missing value into "".
 */
package com.sollenex.android.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResult {

    @Expose
    public String accessToken;

    @Expose
    public long expiresIn;

    @Expose
    public String refreshToken;

    @Expose
    public User user;

    @Expose
    private String scope;

    @Expose
    public long userState;

    @Expose
    private String telephoneBinded;

    /**
     * Returns "" instead of null, so callers can use the value without a null check.
     */
    public final String getTelephoneBinded() {
        return telephoneBinded == null ? "" : telephoneBinded;
    }

    @Expose
    @SerializedName("login_success")
    private boolean loginSuccess;

    @Expose
    @SerializedName("thirdparty_screen_name")
    public String thirdPartyScreenName;

    @Expose
    @SerializedName("thirdparty_profile_image_url")
    public String thirdPartyProfileImageUrl;

    /**
     * Leaves out thirdPartyProfileImageUrl but includes both tokens.
     */
    @Override
    public String toString() {
        return "LoginResult{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", user=" + user +
                ", scope='" + scope + '\'' +
                ", userState=" + userState +
                ", telephoneBinded='" + telephoneBinded + '\'' +
                ", loginSuccess=" + loginSuccess +
                ", thirdPartyScreenName='" + thirdPartyScreenName + '\'' +
                '}';
    }
}
