/*
 * One Gson-mapped time-sharing point; the boxed fields stay null when their values are absent.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

/**
 * 实时分时的数据实体
 */
public class TimeSharingEntry extends BaseEntity {

    @Expose
    public Double current;

    @Expose
    public Double avgPrice;

    @Expose
    public Long volume;

}
