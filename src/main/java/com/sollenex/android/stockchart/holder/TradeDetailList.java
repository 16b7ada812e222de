/*
 * Wraps a list of TradeTick records; label and enabled stay null and false until assigned after
 * construction.
 */
package com.sollenex.android.stockchart.holder;

import com.sollenex.android.stockchart.model.TradeTick;

import java.util.List;

/**
 * 成交明细数据
 */
public final class TradeDetailList {
    public List<TradeTick> details;
    public String label;
    public boolean enabled;

    public TradeDetailList(List<TradeTick> details) {
        this.details = details;
    }
}
