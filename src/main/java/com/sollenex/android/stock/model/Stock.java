/*
 * Holds a security's symbol, name and type, read by Gson or set through setters, plus a hasExist
 * flag set through its own setter. It travels as a Parcelable, writing and reading symbol, name,
 * type and the flag in the same order.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A security as search results and stock lists carry it. hasExist marks a search hit already in
 * the watchlist.
 */
public class Stock implements Parcelable {
    @Expose private String symbol;
    @Expose private String name;
    @Expose private int type;
    private boolean hasExist;

    public Stock() {
    }

    /**
     * Leaves name null and type 0; only the symbol is known.
     */
    public Stock(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }

    protected Stock(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        type = in.readInt();
        // The flag travels as a byte, so any non-zero value reads back as true.
        hasExist = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeByte((byte) (hasExist ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
