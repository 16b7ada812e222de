package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * How many users follow a stock, and whether the current user does.
 */
public class StockFollowInfo {
    @Expose public int followCount;
    @Expose public boolean isFollowing;
}
