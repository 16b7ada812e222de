/*
 * Holds one watchlist group as parsed from JSON and moves it between Android components as a
 * Parcelable. The Parcel constructor reads id, name, type, orderId and include in exactly the
 * order writeToParcel writes them; a new field must be added at the same spot in both.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;

/**
 * A watchlist group: type 1 all, 2 the user's own, 3 holdings, 5/6/7 A-share/US/HK; include tells whether the asked symbol is in it.
 */
public class Portfolio implements Parcelable {
    @Expose private int id;
    @Expose private String name;
    @Expose private int type;
    @Expose private int orderId;
    @Expose private boolean include;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getOrderId() {
        return orderId;
    }

    public boolean isInclude() {
        return include;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public Portfolio() {
    }

    protected Portfolio(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        orderId = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        include = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(orderId);
        dest.writeByte((byte) (include ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by name to rebuild objects from a Parcel, so it must stay public
     * static final.
     */
    public static final Creator<Portfolio> CREATOR = new Creator<Portfolio>() {
        @Override
        public Portfolio createFromParcel(Parcel in) {
            return new Portfolio(in);
        }

        @Override
        public Portfolio[] newArray(int size) {
            return new Portfolio[size];
        }
    };

}
