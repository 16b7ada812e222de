/*
 * Parcelable bundle of chart parameters for one stock: identity, price figures, market type,
 * period, time zone and coordinates. writeToParcel and the Parcel constructor must keep the same
 * field order: name, code, index, prevClose, highPrice, percent, pricePrecision, timestamp,
 * volume, period, marketType, timeZone, latitude, longitude, closed.
 */
package com.sollenex.android.stockchart.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class StockChartParams implements Parcelable {
    public String name;
    public String code;
    public long timestamp;

    /**
     * -1 marks parameters that were never filled in; isUnset tests for exactly this value.
     */
    public int index = -1;
    public double prevClose;
    public double highPrice;
    public float percent;
    public double volume;

    public int marketType;
    /**
     * Private, with isSuspended as its only reader.
     */
    private boolean closed = false;
    public int period;
    public double pricePrecision;
    public String timeZone;
    public double latitude;
    public double longitude;

    public StockChartParams() {

    }

    public StockChartParams(String code) {
        this.code = code;
    }

    public boolean isSpecialMarket() {
        return marketType == 3;
    }

    /**
     * Falls back to Asia/Shanghai when no zone was set, including when a null zone comes back from
     * a parcel.
     */
    public String getTimeZone() {
        return timeZone == null ? "Asia/Shanghai" : timeZone;
    }

    public boolean isUnset() {
        return index == -1;
    }

    public boolean isSuspended() {
        return closed;
    }

    /**
     * Reads the fields back in the write order; inserting a field in only one of the two methods
     * shifts every later read.
     */
    protected StockChartParams(Parcel in) {
        name = in.readString();
        code = in.readString();
        index = in.readInt();
        prevClose = in.readDouble();
        highPrice = in.readDouble();
        percent = in.readFloat();
        pricePrecision = in.readDouble();
        timestamp = in.readLong();
        volume = in.readDouble();
        period = in.readInt();
        marketType = in.readInt();
        timeZone = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Stored as a byte, because the write side emits 1 or 0: a closed value of true writes 1,
        // and reading 1 gives true.
        closed = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(index);
        dest.writeDouble(prevClose);
        dest.writeDouble(highPrice);
        dest.writeFloat(percent);
        dest.writeDouble(pricePrecision);
        dest.writeLong(timestamp);
        dest.writeDouble(volume);
        dest.writeInt(period);
        dest.writeInt(marketType);
        dest.writeString(timeZone);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (closed ? 1 : 0));
    }

    public static final Parcelable.Creator<StockChartParams> CREATOR = new Parcelable.Creator<StockChartParams>() {
        @Override
        public StockChartParams createFromParcel(Parcel in) {
            return new StockChartParams(in);
        }

        @Override
        public StockChartParams[] newArray(int size) {
            return new StockChartParams[size];
        }
    };
}
