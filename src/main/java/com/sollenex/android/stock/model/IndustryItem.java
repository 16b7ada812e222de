/*
 * Holds one industry or sector quote row that Gson reads from JSON and Android passes between
 * components as a Parcelable. Gson fills the fields by their serialized keys, and the getters and
 * setters expose them unchanged. writeToParcel and the Parcel constructor copy every field in one
 * fixed order, so CREATOR can rebuild an equal object on the receiving side. Boxed numeric fields
 * can be null and travel through writeValue and readValue, while primitive fields always carry a
 * number.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndustryItem implements Parcelable {

    @Expose private int id;
    @Expose @SerializedName("indClass") private String indClass;
    @Expose @SerializedName("indCode") private String indCode;
    @Expose @SerializedName("indName") private String indName;
    /**
     * The primitive fields createdAt, updatedAt, level and time become 0 when the JSON lacks the
     * key, so a missing value cannot be told apart from a real zero.
     */
    @Expose @SerializedName("createdAt")private long createdAt;
    @Expose @SerializedName("updatedAt")private long updatedAt;
    @Expose @SerializedName("level")private int level;
    /**
     * percent and the other Double and Integer fields stay null when the key is absent or null, so
     * callers must check them before unboxing; auto-unboxing a null throws NullPointerException.
     */
    @Expose @SerializedName("percent")private Double percent;
    @Expose @SerializedName("topStockSymbol")private String topStockSymbol;
    @Expose @SerializedName("topStockName")private String topStockName;
    /**
     * The top-stock percent and price are float, so they default to 0 when missing and keep only
     * about seven significant digits.
     */
    @Expose @SerializedName("topStockPercent")private float topStockPercent;
    @Expose @SerializedName("topStockCurrent")private float topStockCurrent;
    @Expose @SerializedName("insuboutl")private Double insuboutl;
    @Expose @SerializedName("turnoverRate")private Double turnoverRate;
    @Expose @SerializedName("riseCount")private Integer riseCount;
    @Expose @SerializedName("flatCount")private Integer flatCount;
    @Expose @SerializedName("fallCount")private Integer fallCount;
    @Expose @SerializedName("time")private long time;
    @Expose @SerializedName("percent5m")private Double percent5m;
    @Expose @SerializedName("volumeRatio")private Double volumeRatio;  //量比
    @Expose @SerializedName("percentFive")private Double percentFive;  //涨跌幅比例

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public String getIndName() {
        return indName;
    }

    public void setIndName(String indName) {
        this.indName = indName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public String getTopStockSymbol() {
        return topStockSymbol;
    }

    public void setTopStockSymbol(String topStockSymbol) {
        this.topStockSymbol = topStockSymbol;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public void setTopStockName(String topStockName) {
        this.topStockName = topStockName;
    }

    public float getTopStockPercent() {
        return topStockPercent;
    }

    public void setTopStockPercent(float topStockPercent) {
        this.topStockPercent = topStockPercent;
    }

    public float getTopStockCurrent() {
        return topStockCurrent;
    }

    public void setTopStockCurrent(float topStockCurrent) {
        this.topStockCurrent = topStockCurrent;
    }

    public Double getInsuboutl() {
        return insuboutl;
    }

    public void setInsuboutl(Double insuboutl) {
        this.insuboutl = insuboutl;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(Double turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public Integer getRiseCount() {
        return riseCount;
    }

    public void setRiseCount(Integer riseCount) {
        this.riseCount = riseCount;
    }

    public Integer getFlatCount() {
        return flatCount;
    }

    public void setFlatCount(Integer flatCount) {
        this.flatCount = flatCount;
    }

    public Integer getFallCount() {
        return fallCount;
    }

    public void setFallCount(Integer fallCount) {
        this.fallCount = fallCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Gson can create instances through this no-argument constructor, which leaves every field at
     * its default until Gson fills it.
     */
    public IndustryItem(){}

    public Double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(Double percent5m) {
        this.percent5m = percent5m;
    }

    public Double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public Double getPercentFive() {
        return percentFive;
    }

    public void setPercentFive(Double percentFive) {
        this.percentFive = percentFive;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel needs no special content
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor must read back exactly;
     * adding, removing or reordering a field on only one side shifts every later read and corrupts
     * the object. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.indClass);
        dest.writeString(this.indCode);
        dest.writeString(this.indName);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeInt(this.level);
        // writeValue records a type tag before the number, so a null percent is written as a null
        // marker and read back as null rather than 0; for example, a null percent and a
        // turnoverRate of 1.5 come back as null and 1.5.
        dest.writeValue(this.percent);
        dest.writeString(this.topStockSymbol);
        dest.writeString(this.topStockName);
        dest.writeFloat(this.topStockPercent);
        dest.writeFloat(this.topStockCurrent);
        dest.writeValue(this.insuboutl);
        dest.writeValue(this.turnoverRate);
        dest.writeValue(this.riseCount);
        dest.writeValue(this.flatCount);
        dest.writeValue(this.fallCount);
        dest.writeLong(this.time);
        dest.writeValue(this.percent5m);
        dest.writeValue(this.volumeRatio);
        dest.writeValue(this.percentFive);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; readValue returns null for a
     * null marker, and casting that null to Double or Integer is allowed, so nullable fields keep
     * their null.
     */
    protected IndustryItem(Parcel in) {
        this.id = in.readInt();
        this.indClass = in.readString();
        this.indCode = in.readString();
        this.indName = in.readString();
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.level = in.readInt();
        this.percent = (Double) in.readValue(Double.class.getClassLoader());
        this.topStockSymbol = in.readString();
        this.topStockName = in.readString();
        this.topStockPercent = in.readFloat();
        this.topStockCurrent = in.readFloat();
        this.insuboutl = (Double) in.readValue(Double.class.getClassLoader());
        this.turnoverRate = (Double) in.readValue(Double.class.getClassLoader());
        this.riseCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.flatCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fallCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.time = in.readLong();
        this.percent5m = (Double) in.readValue(Double.class.getClassLoader());
        this.volumeRatio = (Double) in.readValue(Double.class.getClassLoader());
        this.percentFive = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel IndustryItem objects,
     * including those inside lists and bundles.
     */
    public static final Parcelable.Creator<IndustryItem> CREATOR = new Parcelable.Creator<IndustryItem>() {
        @Override
        public final IndustryItem createFromParcel(Parcel input) {
            IndustryItem item = new IndustryItem(input);
            return item;
        }

        // Allocates an array whose slots all start as null; the caller fills them afterwards.
        @Override
        public final IndustryItem[] newArray(int size) {
            IndustryItem[] result = new IndustryItem[size];
            return result;
        }
    };
}
