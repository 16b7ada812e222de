/*
 * Bundles a TradeInfo with a StockQuote under the JSON keys "trade" and "stock", and passes both
 * through a Parcel. writeToParcel writes stock first and trade second, and the Parcel constructor
 * reads them back in that same order. A change to the order in one method has to be made in the
 * other as well.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;

public class TradableStockInfo implements Parcelable {
    @Expose
    @SerializedName("trade")
    private TradeInfo trade;
    @Expose
    @SerializedName("stock")
    private StockQuote stock;

    public TradableStockInfo() {

    }

    public TradeInfo getTrade() {
        return trade;
    }

    public void setTrade(TradeInfo trade) {
        this.trade = trade;
    }

    public StockQuote getStock() {
        return stock;
    }

    public void setStock(StockQuote stock) {
        this.stock = stock;
    }

    protected TradableStockInfo(Parcel in) {
        // readParcelable uses the given class loader to load the class that writeParcelable
        // recorded; here the StockQuoteV4 loader is passed for the StockQuote field. A field
        // written as null reads back as null.
        stock = in.readParcelable(StockQuoteV4.class.getClassLoader());
        trade = in.readParcelable(TradeInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stock, flags);
        dest.writeParcelable(trade, flags);
    }

    @SuppressWarnings("unused")
    public static final Creator<TradableStockInfo> CREATOR = new Creator<TradableStockInfo>() {
        @Override
        public TradableStockInfo createFromParcel(Parcel in) {
            return new TradableStockInfo(in);
        }

        @Override
        public TradableStockInfo[] newArray(int size) {
            return new TradableStockInfo[size];
        }
    };

}
