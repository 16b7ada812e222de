/*
 * Serializable broker record with Gson-exposed fields: symbol, side, level, broker name, item
 * count and trade rows. The broker name is private and, in this class, appears only in toString.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 交易经纪数据
 */
public class TradeBroker implements Serializable {
    /**
     * Prints the list of rows through each BrokerTradeItem's own toString.
     */
    @Override
    public String toString() {
        return "StockTradeBroker{" +
                "symbol='" + symbol + '\'' +
                ", side=" + side +
                ", level=" + level +
                ", broker='" + broker + '\'' +
                ", tradeItems=" + tradeItems +
                '}';
    }

    /**
     * 代码
     */
    @Expose
    public String symbol;

    /**
     * 类型
     */
    @Expose
    public int side;

    /**
     * 档位
     */
    @Expose
    public int level;

    /**
     * 经纪名称
     */
    @Expose
    private String broker;

    /**
     * 总共有多少个明细
     */
    @Expose
    public int itemTotal;

    /**
     * 交易明细
     */
    @Expose
    public List<BrokerTradeItem> tradeItems;

    /**
     * Must be Serializable too, because Java serialization of a TradeBroker also writes each
     * element of tradeItems.
     */
    public static final class BrokerTradeItem implements Serializable {
        /**经纪名称*/
        public String broker;

        @Override
        public String toString() {
            return "BrokerTradeItem{" +
                    "broker=" + broker +
                    '}';
        }
    }
}
