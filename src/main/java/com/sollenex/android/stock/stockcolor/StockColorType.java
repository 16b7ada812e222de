/*
 * The two color conventions, each with a short string code that StockColor stores in preferences
 * and maps back with get.
 */
package com.sollenex.android.stock.stockcolor;

import android.text.TextUtils;

public enum StockColorType {
    RED_UP_AND_GREED_DOWN("1"),
    RED_DOWN_AND_GREED_UP("0"),;

    private String code;

    StockColorType(String code) {
        this.code = code;
    }

    /**
     * Mutable fallback used both by get for an unmatched code and by StockColor when nothing is
     * stored yet.
     */
    private static StockColorType defaultStockColorType = RED_DOWN_AND_GREED_UP;

    public static StockColorType getDefaultType() {
        return defaultStockColorType;
    }

    public static void setDefaultType(StockColorType type) {
        defaultStockColorType = type;
    }

    public final String getCode() {
        return this.code;
    }

    /**
     * A null or unknown code matches no entry and falls through to the default type.
     */
    public static StockColorType get(String code) {
        StockColorType[] values = StockColorType.values();
        for(StockColorType stockColorType : values) {
            if (TextUtils.equals(stockColorType.getCode(), code)) {
                return stockColorType;
            }
        }
        return getDefaultType();
    }
}
