/*
 * Holds trading attributes filled by Gson from JSON: a tradeable flag, an etype string and three
 * string lists for brokers, actions and otype values. The class also passes through a Parcel, and
 * writeToParcel and the Parcel constructor share one field order that differs from the declaration
 * order: flag, etype, brokerList, otypeList, then actionList. A change to either method has to be
 * copied into the other, or the lists are read into the wrong fields.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class TradeInfo implements Parcelable {
    @Expose
    private boolean tradeable;
    @Expose
    private String etype;

    @Expose
    private ArrayList<String> brokerList;
    @Expose
    private ArrayList<String> actionList;
    @Expose
    private ArrayList<String> otypeList;

    public TradeInfo() {
    }

    public boolean isTradeable() {
        return tradeable;
    }

    public void setTradeable(boolean tradeable) {
        this.tradeable = tradeable;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public ArrayList<String> getBrokerList() {
        return brokerList;
    }

    public void setBrokerList(ArrayList<String> brokerList) {
        this.brokerList = brokerList;
    }

    public ArrayList<String> getOtypeList() {
        return otypeList;
    }

    public void setOtypeList(ArrayList<String> otypeList) {
        this.otypeList = otypeList;
    }

    public ArrayList<String> getActionList() {
        return actionList;
    }

    public void setActionList(ArrayList<String> actionList) {
        this.actionList = actionList;
    }

    public TradeInfo(Parcel in) {
        // The flag travels as an int because writeToParcel writes it with writeInt, as 1 for true
        // and 0 for false.
        this.tradeable = in.readInt() == 1;
        this.etype = in.readString();
        // Each list is created before readStringList fills it, so after reading from a Parcel all
        // three lists are non-null.
        this.brokerList = new ArrayList<>();
        in.readStringList(this.brokerList);
        this.otypeList = new ArrayList<>();
        in.readStringList(this.otypeList);
        this.actionList = new ArrayList<>();
        in.readStringList(this.actionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tradeable ? 1 : 0);
        dest.writeString(this.etype);
        dest.writeStringList(this.brokerList);
        dest.writeStringList(this.otypeList);
        dest.writeStringList(this.actionList);
    }

    @SuppressWarnings("unused")
    public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>() {
        @Override
        public TradeInfo createFromParcel(Parcel in) {
            return new TradeInfo(in);
        }

        @Override
        public TradeInfo[] newArray(int size) {
            return new TradeInfo[size];
        }
    };
}
