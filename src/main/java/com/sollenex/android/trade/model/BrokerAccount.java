/*
 * Holds one brokerage account's identifiers plus separate read and write access tokens, each
 * paired with its own expiry value, as a Gson-mapped data object. Fields carry @Expose, so they
 * stay included when Gson is built to skip unexposed fields.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrokerAccount {

    /**
     * Read from and written to the JSON key "account" rather than the field name.
     */
    @Expose
    @SerializedName(value = "account")
    private String accountNumber;

    @Expose
    private String aid;

    @Expose
    private String readAccessToken;

    /**
     * A primitive long, so it stays 0 when the JSON omits it, never null.
     */
    @Expose
    private long readAccessTokenExpiredAt;

    @Expose
    private String writeAccessToken;

    @Expose
    private long writeAccessTokenExpiredAt;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getReadAccessToken() {
        return readAccessToken;
    }

    public void setReadAccessToken(String readAccessToken) {
        this.readAccessToken = readAccessToken;
    }

    public long getReadAccessTokenExpiredAt() {
        return readAccessTokenExpiredAt;
    }

    public void setReadAccessTokenExpiredAt(long readAccessTokenExpiredAt) {
        this.readAccessTokenExpiredAt = readAccessTokenExpiredAt;
    }

    public String getWriteAccessToken() {
        return writeAccessToken;
    }

    public void setWriteAccessToken(String writeAccessToken) {
        this.writeAccessToken = writeAccessToken;
    }

    public long getWriteAccessTokenExpiredAt() {
        return writeAccessTokenExpiredAt;
    }

    public void setWriteAccessTokenExpiredAt(long writeAccessTokenExpiredAt) {
        this.writeAccessTokenExpiredAt = writeAccessTokenExpiredAt;
    }

    /**
     * Two-state token status; nothing in this class sets or reads it.
     */
    public enum TokenStatus {
        NORMAL, EXPIRED;

        /**
         * Package-private; true only for EXPIRED, false for NORMAL.
         */
        final boolean isExpired() {
            return this.equals(EXPIRED);
        }
    }
}
