/*
 * Holds one Gson-parsed point. percentage is read from the JSON key "twr", and date stays a
 * string.
 */
package com.sollenex.android.kotlin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PointInfo(


        @Expose
        val value: Double,

        @Expose
        @SerializedName("twr")
        val percentage: Double,

        @Expose
        val date: String
)
