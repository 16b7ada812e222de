/*
 * Holds one option quote parsed by Gson; every property carries @Expose, so a Gson that skips
 * unannotated fields still fills all ten of them.
 */
package com.sollenex.android.stock.stockdetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OptionInfo(
        // 名称
        @Expose
        var name: String,

        // 代码
        @Expose
        var symbol: String,

        // 当前价格
        @Expose
        var current: Double,

        @Expose
        var bondType: String,

        @Expose
        var dueDate: String,

        @Expose
        var percent: Double,

        // 涨跌
        @Expose
        @SerializedName("chg")
        var change: Double,

        // 成交量
        @Expose
        var volume: Double,

        // 行权价
        @Expose
        @SerializedName("kzz_redempt_price")
        var strikePrice: Double,

        // 比例
        @Expose
        @SerializedName("convert_rate")
        var strikeRate: String
)
