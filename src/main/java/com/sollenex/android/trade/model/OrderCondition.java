package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the account can do with one stock at one price: the amounts it may buy or sell, its
 * spending power, which order conditions apply, and whether it already has orders open on it.
 * A missing amount stays null and shows as "--".
 */
public class OrderCondition implements Parcelable {
    @Expose
    @SerializedName("enable_balance")
    private Double enableBalance;
    @Expose
    @SerializedName("enable_buy_amount")
    private Double enableBuyAmount;
    @Expose
    @SerializedName("enable_sell_amount")
    private Double enableSellAmount;
    @Expose
    @SerializedName("can_ext_trade")
    private boolean canExtTrade;
    @Expose
    @SerializedName("can_place_gtc")
    private boolean canPlaceGtc;
    /** The account has open orders on this stock. */
    @Expose
    @SerializedName("active")
    private boolean active;
    /** The account has an open order on this stock on the same side at this price. */
    @Expose
    @SerializedName("current_active")
    private boolean currentActive;

    public OrderCondition() {
    }

    protected OrderCondition(Parcel in) {
        enableBalance = (Double) in.readValue(Double.class.getClassLoader());
        enableBuyAmount = (Double) in.readValue(Double.class.getClassLoader());
        enableSellAmount = (Double) in.readValue(Double.class.getClassLoader());
        canExtTrade = in.readByte() != 0;
        canPlaceGtc = in.readByte() != 0;
        active = in.readByte() != 0;
        currentActive = in.readByte() != 0;
    }

    public Double getEnableBalance() {
        return enableBalance;
    }

    public Double getEnableBuyAmount() {
        return enableBuyAmount;
    }

    public Double getEnableSellAmount() {
        return enableSellAmount;
    }

    public boolean isCanExtTrade() {
        return canExtTrade;
    }

    public boolean isCanPlaceGtc() {
        return canPlaceGtc;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCurrentActive() {
        return currentActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(enableBalance);
        dest.writeValue(enableBuyAmount);
        dest.writeValue(enableSellAmount);
        dest.writeByte((byte) (canExtTrade ? 1 : 0));
        dest.writeByte((byte) (canPlaceGtc ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (currentActive ? 1 : 0));
    }

    public static final Creator<OrderCondition> CREATOR = new Creator<OrderCondition>() {
        @Override
        public OrderCondition createFromParcel(Parcel in) {
            return new OrderCondition(in);
        }

        @Override
        public OrderCondition[] newArray(int size) {
            return new OrderCondition[size];
        }
    };
}
