package com.sollenex.android.stockchart.model;

/**
 * 某个时间带的汇总
 */
public final class PriceBand {

    /**
     * Plain holder; every value is 0 until assigned.
     */
    public double openPrice; //开盘价
    public double closePrice; //收盘价
    public double maxPrice; //最高价
    public double minPrice; //最低价
    public double avgPrice; //均价
    public double totalVolume; //交易量
}
