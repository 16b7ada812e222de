/*
 * Loads and saves the list of saved accounts, kept as one JSON string under "key_account_list" in
 * SettingsStore. Each call to loadAccounts parses a new mutable list, so saveAccount works by
 * loading, editing and writing back the whole list. isAccountMissing checks a given list by
 * account number only.
 */
package com.sollenex.android.kotlin

import com.google.gson.reflect.TypeToken
import com.sollenex.android.base.SettingsStore
import com.sollenex.android.net.util.GsonHolder
import com.sollenex.android.trade.model.BrokerAccount

object AccountRepository {

    @JvmStatic
    fun loadAccounts(): ArrayList<AccountInfo> {
        // When nothing is stored, Gson returns null for the empty default, and the elvis below
        // turns that into an empty list.
        val json = SettingsStore.getInstance().getString("key_account_list", "")
        // 为了防止NPE
        return GsonHolder.getGson().fromJson<ArrayList<AccountInfo>?>(json, object : TypeToken<ArrayList<AccountInfo>>() {
        }.type) ?: ArrayList()
    }

    @JvmStatic
    fun saveAccount(account: BrokerAccount?) {
        val accountList = loadAccounts()
        // A null account is ignored, and so is any save once 10 or more are stored: with 10 saved,
        // logging in again with a saved number leaves its stored token unchanged.
        if (account != null && accountList.size < 10) {
            val matched = mutableListOf<AccountInfo>()
            // 判断是否已经登录
            for (accountInfo in accountList) {
                if (accountInfo.accountNumber == account.accountNumber) {
                    matched.add(accountInfo)
                }
            }
            var existed = false
            // Each stored entry with this account number is replaced at its own position by a copy
            // carrying the fresh aid, token and expiry.
            for (existing in matched) {
                existed = true
                val updated = AccountInfo(account.accountNumber, account.aid, account.readAccessToken, account.readAccessTokenExpiredAt)
                accountList[accountList.indexOf(existing)] = updated
            }
            // A number not yet stored is appended after the existing entries.
            if (!existed) {
                // 最后一位
                accountList.add(AccountInfo(account.accountNumber, account.aid, account.readAccessToken, account.readAccessTokenExpiredAt))
            }
            SettingsStore.getInstance().putString("key_account_list", GsonHolder.getGson().toJson(accountList))
        }
    }

    @JvmStatic
    fun isAccountMissing(accounts: ArrayList<AccountInfo>?, account: BrokerAccount?): Boolean {
        if (account != null) {
            if (accounts != null) {
                for (info in accounts) {
                    if (info.accountNumber == account.accountNumber) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }
}
