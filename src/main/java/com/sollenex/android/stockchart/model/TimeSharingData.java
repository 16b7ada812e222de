/*
 * Gson-mapped time-sharing series: the last close plus the list of per-minute entries.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 实时分时的数据列表
 */
public class TimeSharingData {

    @Expose
    public double lastClose;

    @Expose
    public List<TimeSharingEntry> items;
}
