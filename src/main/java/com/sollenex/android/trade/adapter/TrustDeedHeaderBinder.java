/*
 * Header binder for the trust-deed order list. It runs the inherited header binding with the
 * listener, sorter and sort type, then sets the four column titles to trust-deed labels.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.common.sort.SortableList;

public final class TrustDeedHeaderBinder extends TrustDeedHeader {
    TrustDeedHeaderBinder(Context context) {
        super(context);
    }

    @Override
    public final void bindHeader(final SortListener listener, SortableList sortList, int type) {
        // The parent's binding runs first so these four labels are the last text written to the
        // columns.
        super.bindHeader(listener, sortList, type);
        columnOne.setText(R.string.trade_history_trust_deed_header_column_1);
        columnTwo.setText(R.string.trade_history_trust_deed_header_column_2);
        columnThree.setText(R.string.trade_history_trust_deed_header_column_3);
        columnFour.setText(R.string.trade_history_advanced_trust_deed_header_column_4);
    }
}
