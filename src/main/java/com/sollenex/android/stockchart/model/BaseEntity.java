package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

/**
 * 数据实体基类
 */
public class BaseEntity {

    //时间戳
    @Expose
    public long timestamp;
}
