/*
 * Abstract page with show and hide, implemented by StockDetailF10Page.
 */
package com.sollenex.android.stock.stockdetail.subpage;

public abstract class StockDetailF10PageBase {
    public abstract void show();
    public abstract void hide();
}
