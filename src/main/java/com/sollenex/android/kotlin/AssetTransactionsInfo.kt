/*
 * Holds one trade parsed by Gson. AnalysisStockAdapter shows action, price, quantity and amount,
 * and passes the Long date to DateUtil.
 */
package com.sollenex.android.kotlin

import com.google.gson.annotations.Expose

data class AssetTransactionsInfo(

        @Expose
        val name: String,

        @Expose
        val symbol: String,

        @Expose
        val etype: String,

        @Expose
        val action: String,

        @Expose
        val price: Double,

        @Expose
        val quantity: Double,

        @Expose
        val amount: Double,

        @Expose
        val date: Long
)
