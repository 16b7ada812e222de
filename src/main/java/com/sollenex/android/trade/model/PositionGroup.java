/*
 * Models one group of holdings as Gson fills it from JSON: name, currency, market value, total
 * income balance, exchange area and the TradePosition entries. When the Gson instance excludes
 * fields without @Expose, only these annotated fields take part. positionList is read from and
 * written to the JSON key "list" rather than its own name. The class also implements Parcelable,
 * with CREATOR building instances through the protected Parcel constructor.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 持仓分组
 */

public class PositionGroup implements Parcelable {

    public static final String AREA_CN = "CN";
    public static final String AREA_HK = "HK";
    public static final String AREA_US = "US";

    /**
     * Gson and callers use this no-argument constructor, so fields start as null or 0.0 until a
     * setter or the JSON fills them.
     */
    public PositionGroup() {
    }

    /**
     * 名称
     */
    @Expose
    private String name;
    /**
     * 币种
     */
    @Expose
    private String currency;
    /**
     * 最新市值
     */
    @Expose
    private double marketValue;
    /**
     * 金额总盈亏
     */
    @Expose
    private double incomeBalance;
    /**
     * 持仓列表
     */
    @Expose
    @SerializedName("list")
    private ArrayList<TradePosition> positionList;

    @Expose
    private String exchangeArea;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public double getIncomeBalance() {
        return incomeBalance;
    }

    public void setIncomeBalance(double incomeBalance) {
        this.incomeBalance = incomeBalance;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this group; it stays
     * null when the JSON has no "list" key.
     */
    public ArrayList<TradePosition> getPositionList() {
        return positionList;
    }

    public void setPositionList(ArrayList<TradePosition> positionList) {
        this.positionList = positionList;
    }

    public String getExchangeArea() {
        return exchangeArea;
    }

    public void setExchangeArea(String exchangeArea) {
        this.exchangeArea = exchangeArea;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected PositionGroup(Parcel in) {

    }

    /**
     * Android uses CREATOR to rebuild PositionGroup objects and arrays from a Parcel;
     * createFromParcel hands the Parcel to the protected constructor, and newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<PositionGroup> CREATOR = new Creator<PositionGroup>() {
        @Override
        public PositionGroup createFromParcel(Parcel source) {
            return new PositionGroup(source);
        }

        @Override
        public PositionGroup[] newArray(int size) {
            return new PositionGroup[size];
        }
    };
}
