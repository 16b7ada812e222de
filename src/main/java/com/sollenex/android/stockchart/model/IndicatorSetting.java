/*
 * Gson-exposed indicator option; IndicatorSelection keeps the key of each enabled entry.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

/**
 * 指标选项设置
 */
public class IndicatorSetting {

    @Expose
    public String key;

    @Expose
    public String name;
    @Expose
    public boolean enable;
}
