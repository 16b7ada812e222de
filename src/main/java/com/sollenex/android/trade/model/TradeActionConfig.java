/*
 * Holds one action entry from JSON: a notify id, a target, an icon, a name and an integer logId,
 * all marked @Expose for Gson. It also implements Parcelable. writeToParcel and the protected
 * Parcel constructor pass the same five fields in one fixed sequence, and CREATOR rebuilds objects
 * through that constructor.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class TradeActionConfig implements Parcelable {

    @Expose
    private String notifyId;
    @Expose
    private String target;
    @Expose
    private String icon;
    @Expose
    private String name;

    /**
     * Primitive int, so it is 0 when the JSON omits it, and it always crosses the Parcel as an int
     * even when the strings are null.
     */
    @Expose
    private int logId;

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the Parcel constructor: notifyId, target, icon, name, logId.
        dest.writeString(this.notifyId);
        dest.writeString(this.target);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeInt(this.logId);
    }

    /**
     * Gson and callers use this no-argument constructor, which leaves the strings null and logId
     * at 0.
     */
    public TradeActionConfig() {
    }

    /**
     * Reads the four strings and logId in the order writeToParcel wrote them. Any of the strings
     * may come back null.
     */
    protected TradeActionConfig(Parcel in) {
        this.notifyId = in.readString();
        this.target = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
        this.logId = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild one object and newArray to allocate an array of
     * the given size whose slots start null.
     */
    public static final Creator<TradeActionConfig> CREATOR = new Creator<TradeActionConfig>() {
        @Override
        public TradeActionConfig createFromParcel(Parcel source) {
            return new TradeActionConfig(source);
        }

        @Override
        public TradeActionConfig[] newArray(int size) {
            return new TradeActionConfig[size];
        }
    };

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }
}
