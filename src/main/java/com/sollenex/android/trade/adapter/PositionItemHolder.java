/*
 * Holds the views of one position row, with the context and stock color scheme fixed at
 * construction. The package-visible fields cover the row's figures, status tag, animation
 * background and share button; they start null and are assigned from outside the class.
 * ShareClickListener reads the holder's context and stockColor to pick a share color and open
 * pages.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.stock.stockcolor.StockColor;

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

    View scrollView;
    View animBackground;
    View container;
    TextView amountText;
    TextView marketValueText;
    TextView lastPriceText;
    TextView costPriceText;
    TextView incomeText;
    TextView incomeRateText;
    TextView positionRatioText;
    ImageView statusTag;
    View divider;
    View gainWrapper;
    View shareButton;

    PositionItemHolder(Context context, StockColor stockColor) {
        this.context = context;
        this.stockColor = stockColor;
    }
}
