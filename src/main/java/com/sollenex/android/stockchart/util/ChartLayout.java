/*
 * Holds the chart's horizontal layout state: a column width set at construction to one eighth of
 * ChartUtils.screenWidth, plus a start offset and column index that reset() returns to zero while
 * leaving the width unchanged.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;

/**
 * 列宽控制
 */
public final class ChartLayout {

    /**
     * 列宽
     */
    public float columnWidth = 0;

    /**
     * 开始偏移量
     */
    public int offset = 0;

    /**
     * 列在屏幕中的序列
     */
    public int index = 0;

    /**
     * 监听
     */
    public Listener listener;

    public interface Listener {
        void onWidthChanged(final float columnWidth);

        void onReset();
    }

    public ChartLayout(Context context) {
        columnWidth = ChartUtils.screenWidth(context) / 8;
    }

    /**
     * 重置操作
     */
    public final void reset() {
        offset = 0;
        index = 0;
    }

}
