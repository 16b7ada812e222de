/*
 * Holds the views of the position list header, with the context and stock color scheme fixed at
 * construction. The package-visible view fields, including the four column titles and the ratio
 * title, start null and are assigned from outside the class. The sort and toggle listeners receive
 * this holder in their constructors.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.stock.stockcolor.StockColor;

public final class PositionHeaderHolder {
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

    View divider;
    ImageView sortIcon;

    View moreView;
    ImageView icon;
    View root;

    View scrollView;
    View container;
    TextView marketValueText;
    TextView incomeText;
    ImageView areaIcon;
    ImageView arrowIcon;
    View titleContainer;
    TextView columnOneTitle;
    TextView columnTwoTitle;
    TextView columnThreeTitle;
    TextView columnFourTitle;
    TextView ratioTitle;

    PositionHeaderHolder(Context context, StockColor stockColor) {
        this.context = context;
        this.stockColor = stockColor;
    }
}
