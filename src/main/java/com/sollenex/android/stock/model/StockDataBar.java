/*
 * Plain Gson-filled record of one instrument's figures with no logic; type selects which of the
 * constants below applies.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * 用于个股黄条显示对应采集数据
 */
public class StockDataBar {
    @Expose public String symbol; //标的代码
    @Expose public String name; //名称
    @Expose public double current;
    @Expose public double percent;
    @Expose public double chg;
    @Expose public double premium;
    @Expose public int type;

    /**
     * type holds one of these distinct values from 1 to 7; a missing type key leaves 0, which
     * matches none of them.
     */
    public static final int TYPE_AH_A = 1;
    public static final int TYPE_AH_H = 2;
    public static final int TYPE_AB_A = 3;
    public static final int TYPE_AB_B = 4;
    public static final int TYPE_KZZ_A = 5;
    public static final int TYPE_KZZ_K = 6;
    public static final int TYPE_HKWL = 7;
}
