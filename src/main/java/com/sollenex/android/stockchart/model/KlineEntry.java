/*
 * One Gson-mapped kline bar: price and volume figures plus precomputed indicator values, timed by
 * the inherited timestamp.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * kline数据节点
 */
public class KlineEntry extends BaseEntity {

    @Expose
    public double open;           //当期开盘价
    @Expose
    public double close;          //当期收盘价
    @Expose
    public double high;           //当期最高价
    @Expose
    public double low;            //当期最低价

    @Expose
    public double chg;            //当期涨跌额

    @Expose
    public long volume;           //当期成交量
    @Expose
    public double percent;        //当期涨幅
    @Expose
    @SerializedName("turnoverrate")
    public double turnoverRate;   //当期换手率

    /**
     * Indicator values are boxed Doubles, so a value missing from the JSON stays null rather than
     * becoming 0.0; callers must check for null before unboxing.
     */
    @Expose
    public Double ma5;            //5周期平均价
    @Expose
    public Double ma10;           //10周期平均价
    @Expose
    public Double ma20;           //20周期平均价
    @Expose
    public Double ma30;           //30周期平均价

    @Expose
    public Double dif;            //MACD的dif值
    @Expose
    public Double dea;            //MACD的dea值
    @Expose
    public Double macd;           //MACD的macd值

    @Expose
    public Double ub;             //布林带的 上轨值
    @Expose
    public Double lb;             //布林带的 下轨值

    @Expose
    public Double kdjk;              //KDJ指标下方的K值
    @Expose
    public Double kdjd;              //KDJ指标下方的D值
    @Expose
    public Double kdjj;              //KDJ指标下方的J值

    /**
     * Unlike the boxed indicator fields above, psy and psyMa are primitives and default to 0.0
     * when absent.
     */
    @Expose
    public double psy;              //PSY逾买逾卖指标
    @Expose
    public double psyMa;

}
