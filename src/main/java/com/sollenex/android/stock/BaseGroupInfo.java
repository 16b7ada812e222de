package com.sollenex.android.stock;

/**
 * A watchlist group as the group editor shows it.
 */
public class BaseGroupInfo {
    public long mId;
    public String mName;
    public int mOrderId;
    public boolean mIsDelete;
}
