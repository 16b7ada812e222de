package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 成交记录
 */
public class TradeTick {

    /**
     * 代码
     */
    @Expose
    public String symbol;

    /**
     * side 类型
     */
    @Expose
    public int side;

    /**
     * 档
     */
    @Expose
    public int level;

    /**
     * 当前最新价
     */
    @Expose
    @SerializedName("current")
    public double price;

    /**
     * 当前成交量
     */
    @Expose
    @SerializedName("trade_volume")
    public  long volume;

    /**
     * 交易时间
     */
    @Expose
    public long timestamp;
}
