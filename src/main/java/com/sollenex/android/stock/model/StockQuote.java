/*
 * Holds one security's quote: Gson fills the @Expose fields, and updateQuotec later overlays the
 * live values of a Quotec onto the same object. writeToParcel and the Parcel constructor flatten
 * every field except originalJson, including the nested Market and Tag list, in one fixed order
 * that both must keep in step. The helper checks read only fields already set: tags for haveTag,
 * marginable and shortable for the margin tests, type and status for the type and status tests.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.base.util.StockTypeUtils2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One security's quote as stock/parser/MarketParser flattens it: the "quote" fields, with the
 * item's "market" and "tags" merged in. _originalJson keeps that flattened JSON as text (only for
 * a single quote); originalJson is its parsed form, filled lazily by StockDataZoneManager.
 */
public class StockQuote implements Parcelable {
    @Expose public String symbol;
    @Expose public String code;
    @Expose public String name;
    @Expose public String exchange;
    @Expose public int type;
    @Expose public String subType;
    /** 0 pre-IPO, 1 normal, 2 suspended, 3 delisted (see StockStatus), 4/5 recoverable or not. */
    @Expose public int status;
    @Expose public double current;
    /**
     * A float, unlike the other prices, so writeToParcel sends it apart from the double array.
     */
    @Expose public float percent;
    /**
     * The JSON key is "chg"; the field name alone would not match it.
     */
    @Expose @SerializedName("chg") public double change;
    @Expose public double open;
    @Expose public double high;
    @Expose public double low;
    @Expose public double lastClose;
    @Expose public double volume;
    /** Text as MarketParser rewrites it, e.g. "1.23%". */
    @Expose public String turnoverRate;
    @Expose public double limitUp;
    @Expose public double limitDown;
    @Expose public double tickSize;
    /** Price bands with their own tick size, e.g. "0.25:0.001;0.5:0.005;...", read by StockUtils. */
    @Expose public String variableTickSize;
    @Expose public int lotSize;
    @Expose public long timestamp;
    @Expose public String underlyingSymbol;
    /** Pre- and post-market price (US). */
    @Expose public double ppCurrent;
    @Expose public double ppChange;
    @Expose public double ppPercent;
    @Expose public long ppTimestamp;
    /** Margin flags: 1 when the broker lends on the stock / lends it for short selling. */
    @Expose public int marginable;
    @Expose public int shortable;
    @Expose public Market market;
    @Expose public List<Tag> tags;
    @Expose @SerializedName("original_json") public String _originalJson;
    public JSONObject originalJson;

    public StockQuote() {
    }

    public StockQuote(String symbol, String name, int type) {
        this.symbol = symbol;
        this.name = name;
        this.type = type;
    }

    /**
     * Calls the getters directly, so a null stock throws NullPointerException; hasExist is not
     * copied.
     */
    public StockQuote(Stock stock) {
        this(stock.getSymbol(), stock.getName(), stock.getType());
    }

    /**
     * Neither nested type is Parcelable, so writeToParcel flattens their fields one by one.
     */
    public static class Market {
        @Expose public int statusId;
        @Expose public String status;
        @Expose public String region;
        @Expose public String timeZone;
    }

    public static class Tag {
        @Expose public String description;
        @Expose public int value;
    }

    /**
     * A null list and an empty list both give false.
     */
    public boolean haveTag() {
        return tags != null && !tags.isEmpty();
    }

    /**
     * Only the exact value 1 counts; 0 or any other number gives false.
     */
    public boolean canFinance() {
        return marginable == 1;
    }

    public boolean canSellEmpty() {
        return shortable == 1;
    }

    /** A type of no market the app knows (see StockTypeUtils2). */
    public boolean isIllegalType() {
        return !StockTypeUtils2.isKnownType(type);
    }

    public boolean isNormalStatus() {
        return status == StockStatus.NORMAL.value();
    }

    /** Takes over the values a pushed or polled Quotec carries; its null fields change nothing. */
    public void updateQuotec(Quotec quotec) {
        // Returns without change for a null quotec, or when both symbols are set and differ; if
        // either symbol is null, the values are applied, e.g. a Quotec without a symbol updates
        // any quote it is given.
        if (quotec == null || (quotec.symbol != null && symbol != null && !quotec.symbol.equals(symbol))) {
            return;
        }
        // A timestamp of 0 or less keeps the old one. Open, lastClose, the limits and the other
        // fields are left as they are.
        if (quotec.timestamp > 0) timestamp = quotec.timestamp;
        if (quotec.current != null) current = quotec.current;
        if (quotec.percent != null) percent = quotec.percent;
        if (quotec.change != null) change = quotec.change;
        if (quotec.high != null) high = quotec.high;
        if (quotec.low != null) low = quotec.low;
        if (quotec.volume != null) volume = quotec.volume;
        // Rewrites the number into the text form turnoverRate holds, two decimals and a percent
        // sign: 1.234 becomes "1.23%".
        if (quotec.turnoverRate != null) turnoverRate = String.format("%.2f%%", quotec.turnoverRate);
    }

    /**
     * Must read in exactly the order writeToParcel writes; any mismatch shifts every later value
     * into the wrong field.
     */
    protected StockQuote(Parcel in) {
        symbol = in.readString();
        code = in.readString();
        name = in.readString();
        exchange = in.readString();
        type = in.readInt();
        subType = in.readString();
        status = in.readInt();
        // Thirteen doubles arrive as one array; the index order must match the array literal in
        // writeToParcel, e.g. index 5 is lastClose.
        double[] d = in.createDoubleArray();
        current = d[0]; change = d[1]; open = d[2]; high = d[3]; low = d[4]; lastClose = d[5];
        volume = d[6]; limitUp = d[7]; limitDown = d[8]; tickSize = d[9]; ppCurrent = d[10];
        ppChange = d[11]; ppPercent = d[12];
        percent = in.readFloat();
        turnoverRate = in.readString();
        variableTickSize = in.readString();
        lotSize = in.readInt();
        timestamp = in.readLong();
        ppTimestamp = in.readLong();
        underlyingSymbol = in.readString();
        marginable = in.readInt();
        shortable = in.readInt();
        _originalJson = in.readString();
        // A flag of 1 means the four Market fields follow; 0 leaves market null.
        if (in.readInt() == 1) {
            market = new Market();
            market.statusId = in.readInt();
            market.status = in.readString();
            market.region = in.readString();
            market.timeZone = in.readString();
        }
        // A count of -1 restores a null list and 0 an empty one, so null and empty stay distinct
        // after the trip.
        int tagCount = in.readInt();
        if (tagCount >= 0) {
            tags = new ArrayList<>();
            for (int i = 0; i < tagCount; i++) {
                Tag tag = new Tag();
                tag.description = in.readString();
                tag.value = in.readInt();
                tags.add(tag);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(exchange);
        dest.writeInt(type);
        dest.writeString(subType);
        dest.writeInt(status);
        // Adding a double field means appending it here and reading the new index in the
        // constructor.
        dest.writeDoubleArray(new double[]{current, change, open, high, low, lastClose, volume,
                limitUp, limitDown, tickSize, ppCurrent, ppChange, ppPercent});
        dest.writeFloat(percent);
        dest.writeString(turnoverRate);
        dest.writeString(variableTickSize);
        dest.writeInt(lotSize);
        dest.writeLong(timestamp);
        dest.writeLong(ppTimestamp);
        dest.writeString(underlyingSymbol);
        dest.writeInt(marginable);
        dest.writeInt(shortable);
        dest.writeString(_originalJson);
        dest.writeInt(market == null ? 0 : 1);
        if (market != null) {
            dest.writeInt(market.statusId);
            dest.writeString(market.status);
            dest.writeString(market.region);
            dest.writeString(market.timeZone);
        }
        // -1 marks a null list so the reader can tell it from an empty one.
        dest.writeInt(tags == null ? -1 : tags.size());
        if (tags != null) {
            for (Tag tag : tags) {
                dest.writeString(tag.description);
                dest.writeInt(tag.value);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StockQuote> CREATOR = new Creator<StockQuote>() {
        @Override
        public StockQuote createFromParcel(Parcel in) {
            return new StockQuote(in);
        }

        @Override
        public StockQuote[] newArray(int size) {
            return new StockQuote[size];
        }
    };
}
