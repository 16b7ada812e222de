/*
 * Holds one watchlist quote row, filled by Gson from the fields marked @Expose, and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor walk the
 * same seventeen fields in the same order, because Parcel reads are positional and have no field
 * names. The two time fields travel as epoch milliseconds, with -1 standing for null. CREATOR is
 * the hook the platform calls to rebuild rows, or arrays of rows, from a parcel.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import java.util.Calendar;
import java.util.Date;

/**
 * A watchlist row as the v4 quote list sends it (price, day gain, after-hours, market state).
 */
public class StockQuoteV4 implements Parcelable {
    @Expose private String symbol;
    @Expose private String name;
    @Expose private int type;
    @Expose private String market;
    @Expose private int flag;
    @Expose private double current;
    @Expose private double change;
    @Expose private double percentage;
    @Expose private double tickSize;
    @Expose private double netValue;
    @Expose private double marketCapital;
    @Expose private double dailyGain;
    @Expose private String marketStatus;
    @Expose private Date closedAt;
    @Expose private double afterHours;
    @Expose private double afterHoursPct;
    @Expose private Calendar afterHoursTime;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getMarket() {
        return market;
    }

    public int getFlag() {
        return flag;
    }

    public double getCurrent() {
        return current;
    }

    public double getChange() {
        return change;
    }

    public double getPercentage() {
        return percentage;
    }

    public double getTickSize() {
        return tickSize;
    }

    public double getNetValue() {
        return netValue;
    }

    public double getMarketCapital() {
        return marketCapital;
    }

    public double getDailyGain() {
        return dailyGain;
    }

    public String getMarketStatus() {
        return marketStatus;
    }

    public Date getClosedAt() {
        return closedAt;
    }

    public double getAfterHours() {
        return afterHours;
    }

    public double getAfterHoursPct() {
        return afterHoursPct;
    }

    public Calendar getAfterHoursTime() {
        return afterHoursTime;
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

    public void setCurrent(double current) {
        this.current = current;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    /**
     * A no-argument constructor that Gson can use when it builds a row from JSON.
     */
    public StockQuoteV4() {
    }

    /**
     * Sets only name and symbol and leaves every number at 0 and the other references null. The
     * rank screens serialise such a row to JSON as the stock reference they hand to the detail
     * route.
     */
    public StockQuoteV4(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Moving or adding a field on one side
     * only shifts every later read onto the wrong bytes.
     */
    protected StockQuoteV4(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        type = in.readInt();
        market = in.readString();
        flag = in.readInt();
        current = in.readDouble();
        change = in.readDouble();
        percentage = in.readDouble();
        tickSize = in.readDouble();
        netValue = in.readDouble();
        marketCapital = in.readDouble();
        dailyGain = in.readDouble();
        marketStatus = in.readString();
        long closedAtMs = in.readLong();
        // -1 is the marker writeToParcel uses for a null closedAt, so it comes back as null rather
        // than as a Date.
        closedAt = closedAtMs == -1 ? null : new Date(closedAtMs);
        afterHours = in.readDouble();
        afterHoursPct = in.readDouble();
        long afterHoursTimeMs = in.readLong();
        // When -1 was written, the field stays null. Only the instant crosses the parcel, so the
        // rebuilt Calendar has the device's default zone and locale, not those of the original.
        if (afterHoursTimeMs != -1) {
            afterHoursTime = Calendar.getInstance();
            afterHoursTime.setTimeInMillis(afterHoursTimeMs);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(market);
        dest.writeInt(flag);
        dest.writeDouble(current);
        dest.writeDouble(change);
        dest.writeDouble(percentage);
        dest.writeDouble(tickSize);
        dest.writeDouble(netValue);
        dest.writeDouble(marketCapital);
        dest.writeDouble(dailyGain);
        dest.writeString(marketStatus);
        // A null Date is written as -1 so that the reader always finds one long in this slot.
        dest.writeLong(closedAt == null ? -1 : closedAt.getTime());
        dest.writeDouble(afterHours);
        dest.writeDouble(afterHoursPct);
        // Same -1 convention as closedAt: the slot is always one long, whether or not
        // afterHoursTime is set.
        dest.writeLong(afterHoursTime == null ? -1 : afterHoursTime.getTimeInMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StockQuoteV4> CREATOR = new Creator<StockQuoteV4>() {
        @Override
        public StockQuoteV4 createFromParcel(Parcel in) {
            return new StockQuoteV4(in);
        }

        @Override
        public StockQuoteV4[] newArray(int size) {
            return new StockQuoteV4[size];
        }
    };

}
