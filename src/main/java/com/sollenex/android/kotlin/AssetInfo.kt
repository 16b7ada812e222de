/*
 * Holds one asset summary parsed by Gson, with daily kept as a raw JsonElement that is not parsed
 * further.
 */
package com.sollenex.android.kotlin

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose

data class AssetInfo(

        @Expose
        val pnl: Double,

        @Expose
        val twr: Double,

        @Expose
        val daily: JsonElement,

        @Expose
        val lastModify: Long,

        @Expose
        val currency: String
)
