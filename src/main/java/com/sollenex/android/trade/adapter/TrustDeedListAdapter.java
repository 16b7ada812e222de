/*
 * List adapter for trust-deed orders. It inflates a title row and item rows from layouts and keeps
 * a header binder or item binder in each view's tag. Each binder is bound with this adapter as
 * listener or callback; the header also gets the sorter and sort type.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.TrustDeed;

public final class TrustDeedListAdapter extends TrustDeedAdapter {

    public TrustDeedListAdapter(Context context) {
        super(context);
    }

    @Override
    protected final View buildTitleView(ViewGroup parent) {
        View v = LayoutInflater.from(context3).inflate(R.layout.trade_order_list_title, parent, false);
        TrustDeedHeaderBinder holder = null;
        // A freshly inflated view carries no binder in its tag, so this call builds and stores a
        // new binder; the tag branch only applies to a view that already holds one.
        if (v.getTag() != null && v.getTag() instanceof TrustDeedHeaderBinder) {
            holder = (TrustDeedHeaderBinder) v.getTag();
        } else {
            holder = new TrustDeedHeaderBinder(context);
            holder.bindColumns(v);
            v.setTag(holder);
        }
        holder.bindHeader(this, sorter, sortType);
        return v;
    }

    @Override
    protected final View buildDeedView(int position, ViewGroup parent) {

        View v = LayoutInflater.from(context3).inflate(R.layout.trade_history_trust_deed_list_item, parent, false);
        TrustDeedItemBinder holder = null;
        if (v.getTag() != null && v.getTag() instanceof TrustDeedItemBinder) {
            holder = (TrustDeedItemBinder) v.getTag();
        } else {
            holder = new TrustDeedItemBinder(context);
            holder.findViews(v);
            v.setTag(holder);
        }
        // The last-item flag is true only at getCount() - 1; with 5 items only position 4 is
        // marked last.
        holder.bind(this, (TrustDeed) getItem(position), position == getCount() - 1 ? true : false);
        return v;
    }
}
