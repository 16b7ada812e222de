/*
 * Holds one ranked asset entry, filled by Gson through its @Expose fields, and lets it travel in a
 * Parcel. writeToParcel writes the eight fields in declaration order, and the Parcel constructor
 * reads them back in exactly that order. Any field that is added or moved must be changed in both
 * places together.
 */
package com.sollenex.android.kotlin

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class AssetRankInfo private constructor(

        @Expose
        val name: String,

        @Expose
        val symbol: String,

        @Expose
        val etype: String,

        @Expose
        val unrealizedPnl: Double,

        @Expose
        val realizedPnl: Double,

        @Expose
        val totalPnl: Double,

        @Expose
        val days: String,

        @Expose
        val transactions: String
): Parcelable {
    /**
     * Every string read uses !!, so a Parcel that yields a null string throws here. The doubles
     * have no null case.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(name)
        parcel?.writeString(symbol)
        parcel?.writeString(etype)
        parcel?.writeDouble(unrealizedPnl)
        parcel?.writeDouble(realizedPnl)
        parcel?.writeDouble(totalPnl)
        parcel?.writeString(days)
        parcel?.writeString(transactions)
    }

    /**
     * Nothing special such as a file descriptor is written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The object is named CREATOR so Android's Parcelable handling can find it. newArray returns
     * an array of nulls sized for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<AssetRankInfo> {
        override fun createFromParcel(parcel: Parcel): AssetRankInfo {
            return AssetRankInfo(parcel)
        }

        override fun newArray(size: Int): Array<AssetRankInfo?> {
            return arrayOfNulls(size)
        }
    }

}
