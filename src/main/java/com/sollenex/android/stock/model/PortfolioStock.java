/*
 * Holds a watchlist entry's symbol, stock name and exchange, filled by Gson or the setters, and
 * passes it between Android components as a Parcelable.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;

/**
 * A stock in a watchlist group.
 */
public class PortfolioStock implements Parcelable {
    @Expose private String symbol;
    @Expose private String stockName;
    @Expose private String exchange;

    public String getSymbol() {
        return symbol;
    }

    public String getStockName() {
        return stockName;
    }

    public String getExchange() {
        return exchange;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public PortfolioStock() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; swapping either side would
     * put values into the wrong fields without any error.
     */
    protected PortfolioStock(Parcel in) {
        symbol = in.readString();
        stockName = in.readString();
        exchange = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(stockName);
        dest.writeString(exchange);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR by name when unparceling; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<PortfolioStock> CREATOR = new Creator<PortfolioStock>() {
        @Override
        public PortfolioStock createFromParcel(Parcel in) {
            return new PortfolioStock(in);
        }

        @Override
        public PortfolioStock[] newArray(int size) {
            return new PortfolioStock[size];
        }
    };

}
