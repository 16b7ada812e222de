/*
 * Pankou summary for one symbol, mapped through Gson-exposed fields, with an optional list of
 * per-level buy and sell rows. The nested row type supplies null-safe getters for prices and
 * volumes, while VerticalPankouItem holds a name, price and volume.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 竖盘盘口明细数据
 */
public class PankouData {

    /**
     * 代码
     */
    @Expose
    public String symbol;

    /**
     * 档
     */
    @Expose
    public int level;

    /**
     * 总现价
     */
    @Expose
    public Double price;

    /**
     * 总现量
     */
    @Expose
    public long diff;

    /**
     * 总买盘
     */
    @Expose
    public Double buyPct;

    /**
     * 总卖盘
     */
    @Expose
    public Double sellPct;

    /**
     * 总委比
     */
    @Expose
    public Double ratio;

    /**
     * 时间戳
     */
    @Expose
    public long timestamp;

    /**
     * 盘口明细
     */
    public List<PankouTradeItem> pankouItems;

    /**
     * False for both a null list and an empty one, so callers can skip the null check.
     */
    public boolean hasPankouItems() {
        return pankouItems != null && pankouItems.size() > 0;
    }

    public static final class PankouTradeItem {

        /**
         * 买入现价
         */
        public Double buyPrice;

        /**
         * 买入现量
         */
        public Long buyVolume;

        /**
         * Has no defaulting getter, so callers see null when the value is absent.
         */
        public Integer buyNumber;

        /**
         * 卖出现价
         */
        public Double sellPrice;

        /**
         * 卖出现量
         */
        public Long sellVolume;

        public Integer sellNumber;

        /**
         * A null price becomes 0.0: the int 0 and the Double are promoted to double before boxing.
         * The Long getters likewise give 0L.
         */
        public Double getBuyPrice() {
            return buyPrice == null ? 0 : buyPrice;
        }

        public Double getSellPrice() {
            return sellPrice == null ? 0 : sellPrice;
        }

        public Long getBuyVolume() {
            return buyVolume == null ? 0 : buyVolume;
        }

        public Long getSellVolume() {
            return sellVolume == null ? 0 : sellVolume;
        }

        /**
         * Prints the raw fields, so absent values appear as null rather than as the 0 the getters
         * return.
         */
        @Override
        public String toString() {
            return "PankouTradeItem{" +
                    "buyPrice=" + buyPrice +
                    ", sellPrice=" + sellPrice +
                    ", buyVolume=" + buyVolume +
                    ", sellVolume=" + sellVolume +
                    ", buyNumber=" + buyNumber +
                    ", sellNumber=" + sellNumber +
                    '}';
        }
    }

    public static final class VerticalPankouItem {
        public String name;
        public Double price;
        public Long volume;

        @Override
        public String toString() {
            return "VerticalPankouItem{" +
                    "name='" + name + '\'' +
                    ", price=" + price +
                    ", volume=" + volume +
                    '}';
        }
    }
}
