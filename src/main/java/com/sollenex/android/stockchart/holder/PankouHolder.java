/*
 * Wraps one PankouData for display; caption and expanded stay null and false until assigned.
 */
package com.sollenex.android.stockchart.holder;

import com.sollenex.android.stockchart.model.PankouData;

/**
 * 竖盘盘口数据
 */
public final class PankouHolder {
    public String caption;
    public PankouData pankou;
    public boolean expanded;

    public PankouHolder(PankouData pankou) {
        this.pankou = pankou;
    }
}
