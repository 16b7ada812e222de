package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.stock.stockcolor.StockColor;

/**
 * Holds the views of one position row. The caller fills the view fields; the colour scheme decides
 * how profit and loss are tinted.
 */
public final class PositionItemHolder {
    final Context context;
    final StockColor stockColor;

    TextView nameText;
    TextView codeText;

    TextView actionText;
    TextView statusText;

    TextView quantityText;
    TextView priceText;

    TextView valueText;
    TextView profitText;

    View dividerView;
    View detailView;
    View shareView;
    ImageView iconView;

    View footerView;
    View clickView;

    TextView symbolText;
    View root;

    PositionItemHolder(Context context, StockColor stockColor) {
        this.context = context;
        this.stockColor = stockColor;
    }
}
