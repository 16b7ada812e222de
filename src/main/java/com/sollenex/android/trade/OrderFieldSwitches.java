/*
 * Gson-mapped switches saying which fields of an existing order may be edited; each int flag
 * counts as enabled only when it is exactly 1, so 0, 2 or an absent key all lock the field.
 */
package com.sollenex.android.trade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderFieldSwitches {

    @Expose
    private int duration;
    @Expose
    private int amount;
    @Expose
    private int price;
    @Expose
    private int direction;
    @Expose
    private int pmah;
    @Expose
    private int symbol;

    //stp_lmt
    @Expose
    int stopPrice;
    /**
     * Comes from the JSON key "type" as a comma-separated list of order types, which the
     * stop-limit and trail screens split and match exactly.
     */
    @Expose
    @SerializedName("type")
    String typeList;

    //trail
    @Expose
    int limitOffset;
    @Expose
    int trailAmount;

    public final boolean isAmountEnabled() {
        return amount == 1;
    }

    public final boolean isPriceEnabled() {
        return price == 1;
    }

    public final boolean isDurationEnabled() {
        return duration == 1;
    }

    public final boolean isDirectionEnabled() {
        return direction == 1;
    }

    public final boolean isPmahEnabled() {
        return pmah == 1;
    }
}
