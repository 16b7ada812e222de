package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用于表示 quotec 结构
 */

public class Quotec {
    @Expose public String symbol; //股票代码
    @Expose public long timestamp; //最新一次成交时间
    @Expose public Double current; //当前价格
    /**
     * Float, unlike the Double price fields.
     */
    @Expose public Float percent; //涨跌%
    /**
     * The JSON key is "chg". The field name can change freely, but the annotation must keep "chg".
     */
    @Expose @SerializedName("chg")public Double change; //涨跌幅
    @Expose public Double amount; //成交额
    @Expose public Double high; // 最高价
    @Expose public Double low; // 最低价
    @Expose public Double avgPrice;  //均价
    @Expose public Double volume; //成交量
    @Expose public Double turnoverRate; // 换手率
    @Expose public Double amplitude; //振幅
    @Expose public Double marketCapital; //市值
    @Expose public Double floatMarketCapital; //流通市值
}
