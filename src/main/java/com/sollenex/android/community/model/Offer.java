package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

/**
 * The reward a status offers; the amount is in cents.
 */
public class Offer {
    @Expose
    private int amount;

    public int getAmount() {
        return amount;
    }
}
