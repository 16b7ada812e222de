/*
 * Holds one saved broker account (number, aid, read access token and its expiry) as the element
 * type of the list stored as JSON. Equality and hashing cover all four fields, which matters
 * wherever lists of these are searched or edited by equality.
 */
package com.sollenex.android.kotlin

import com.google.gson.annotations.Expose

class AccountInfo(@field:Expose
                  val accountNumber: String, @field:Expose
                  val aid: String, @field:Expose
                  val readAccessToken: String, @field:Expose
                  var readAccessTokenExpiredAt: Long) {

    /**
     * Two entries with the same account number but a different token or expiry are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountInfo) return false
        return accountNumber == other.accountNumber &&
                aid == other.aid &&
                readAccessToken == other.readAccessToken &&
                readAccessTokenExpiredAt == other.readAccessTokenExpiredAt
    }

    /**
     * Folds the four fields with the multiplier 31 in the same order equals compares them, keeping
     * equal objects' hashes equal.
     */
    override fun hashCode(): Int {
        var result = accountNumber.hashCode()
        result = 31 * result + aid.hashCode()
        result = 31 * result + readAccessToken.hashCode()
        result = 31 * result + readAccessTokenExpiredAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountInfo(accountNumber=$accountNumber, aid=$aid, readAccessToken=$readAccessToken, readAccessTokenExpiredAt=$readAccessTokenExpiredAt)"
    }
}
