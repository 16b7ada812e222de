/*
 * Carries one order row from JSON to the screens and between them as a Parcel. Gson fills the
 * fields through the no-argument constructor, and each field has only a getter. writeToParcel and
 * the Parcel constructor move the 22 strings, then the two longs, then the six flags, in one fixed
 * order. CREATOR rebuilds the object on the receiving side, so a field added to one of them must
 * be added at the same position in the other.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One order (entrust) of a broker account as the order lists send it: type, side, amounts and prices as
 * text, status with its hint, colour tone and icon, and what the row may offer (cancel, delete,
 * modify, detail, quote). Parcelable so the modify screen gets it as an extra.
 */
public class TrustDeed implements Parcelable {
    @Expose
    private String oid;
    @Expose
    private String symbol;
    @Expose
    private String sname;
    @Expose
    private String scode;
    @Expose
    private String etype;
    @Expose
    private String otype;
    @Expose
    private String oprop;
    @Expose
    private String action;
    @Expose
    private String amount;
    @Expose
    private String price;
    @Expose
    private String stopPrice;
    @Expose
    private String trailAmount;
    @Expose
    private String trailPercent;
    @Expose
    private String limitOffset;
    @Expose
    private String camount;
    @Expose
    private String cprice;
    @Expose
    private String duration;
    @Expose
    private String ostatus;
    @Expose
    private String ostatusHint;
    @Expose
    private String ostatusColor;
    @Expose
    private String ostatusIcon;
    @Expose
    private String reason;
    @Expose
    private long otimestamp;
    @Expose
    private long utimestamp;
    @Expose
    private boolean forceRth;
    @Expose
    private boolean revokeable;
    @Expose
    private boolean canDeleteOrder;
    @Expose
    private boolean canReplaceOrder;
    @Expose
    private boolean canShowDetail;
    @Expose
    private boolean canShowMarket;

    public String getOid() {
        return oid;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getSname() {
        return sname;
    }

    public String getScode() {
        return scode;
    }

    public String getEtype() {
        return etype;
    }

    public String getOtype() {
        return otype;
    }

    public String getOprop() {
        return oprop;
    }

    public String getAction() {
        return action;
    }

    public String getAmount() {
        return amount;
    }

    public String getPrice() {
        return price;
    }

    public String getStopPrice() {
        return stopPrice;
    }

    public String getTrailAmount() {
        return trailAmount;
    }

    public String getTrailPercent() {
        return trailPercent;
    }

    public String getLimitOffset() {
        return limitOffset;
    }

    public String getCamount() {
        return camount;
    }

    public String getCprice() {
        return cprice;
    }

    public String getDuration() {
        return duration;
    }

    public String getOstatus() {
        return ostatus;
    }

    public String getOstatusHint() {
        return ostatusHint;
    }

    public String getOstatusColor() {
        return ostatusColor;
    }

    public String getOstatusIcon() {
        return ostatusIcon;
    }

    public String getReason() {
        return reason;
    }

    public long getOtimestamp() {
        return otimestamp;
    }

    public long getUtimestamp() {
        return utimestamp;
    }

    public boolean isForceRth() {
        return forceRth;
    }

    public boolean isRevokeable() {
        return revokeable;
    }

    public boolean isCanDeleteOrder() {
        return canDeleteOrder;
    }

    public boolean isCanReplaceOrder() {
        return canReplaceOrder;
    }

    public boolean isCanShowDetail() {
        return canShowDetail;
    }

    public boolean isCanShowMarket() {
        return canShowMarket;
    }

    /**
     * Gson uses this no-argument constructor to build instances before filling the exposed fields.
     */
    public TrustDeed() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: strings first, then the two longs, then
     * the six flag bytes. A field read out of step shifts every later value into the wrong field.
     */
    protected TrustDeed(Parcel in) {
        oid = in.readString();
        symbol = in.readString();
        sname = in.readString();
        scode = in.readString();
        etype = in.readString();
        otype = in.readString();
        oprop = in.readString();
        action = in.readString();
        amount = in.readString();
        price = in.readString();
        stopPrice = in.readString();
        trailAmount = in.readString();
        trailPercent = in.readString();
        limitOffset = in.readString();
        camount = in.readString();
        cprice = in.readString();
        duration = in.readString();
        ostatus = in.readString();
        ostatusHint = in.readString();
        ostatusColor = in.readString();
        ostatusIcon = in.readString();
        reason = in.readString();
        // Both timestamps travel as raw longs, unchanged.
        otimestamp = in.readLong();
        utimestamp = in.readLong();
        // Each boolean travels as one byte; any nonzero byte reads as true, matching the 1 or 0
        // written below.
        forceRth = in.readByte() != 0;
        revokeable = in.readByte() != 0;
        canDeleteOrder = in.readByte() != 0;
        canReplaceOrder = in.readByte() != 0;
        canShowDetail = in.readByte() != 0;
        canShowMarket = in.readByte() != 0;
    }

    /**
     * Zero, since no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so fields missing
        // from the JSON survive the trip as null.
        dest.writeString(oid);
        dest.writeString(symbol);
        dest.writeString(sname);
        dest.writeString(scode);
        dest.writeString(etype);
        dest.writeString(otype);
        dest.writeString(oprop);
        dest.writeString(action);
        dest.writeString(amount);
        dest.writeString(price);
        dest.writeString(stopPrice);
        dest.writeString(trailAmount);
        dest.writeString(trailPercent);
        dest.writeString(limitOffset);
        dest.writeString(camount);
        dest.writeString(cprice);
        dest.writeString(duration);
        dest.writeString(ostatus);
        dest.writeString(ostatusHint);
        dest.writeString(ostatusColor);
        dest.writeString(ostatusIcon);
        dest.writeString(reason);
        dest.writeLong(otimestamp);
        dest.writeLong(utimestamp);
        // Booleans are written as 1 or 0 in the same order the constructor reads them.
        dest.writeByte((byte) (forceRth ? 1 : 0));
        dest.writeByte((byte) (revokeable ? 1 : 0));
        dest.writeByte((byte) (canDeleteOrder ? 1 : 0));
        dest.writeByte((byte) (canReplaceOrder ? 1 : 0));
        dest.writeByte((byte) (canShowDetail ? 1 : 0));
        dest.writeByte((byte) (canShowMarket ? 1 : 0));
    }

    /**
     * Parcelable needs this public static field named CREATOR; the system calls it to turn a
     * received Parcel back into a TrustDeed.
     */
    public static final Creator<TrustDeed> CREATOR = new Creator<TrustDeed>() {
        @Override
        public TrustDeed createFromParcel(Parcel source) {
            return new TrustDeed(source);
        }

        @Override
        public TrustDeed[] newArray(int size) {
            return new TrustDeed[size];
        }
    };

}
