/*
 * Lists the verification categories. Gson maps the JSON strings "0" to "6" to these constants
 * through @SerializedName, and each constant keeps the same number in code. User parcels the
 * ordinal, which equals code only while the constants stay in this order.
 */
package com.sollenex.android.account.model;

import com.google.gson.annotations.SerializedName;

public enum VerifyType {

    //未认证
    @SerializedName("0")
    NO_VERIFY(0),

    //其他
    @SerializedName("1")
    OTHERS(1),

    //分析师
    @SerializedName("2")
    ALALYST(2),

    //金融机构
    @SerializedName("3")
    COMPANY(3),

    //金融机构员工
    @SerializedName("4")
    STAFF(4),

    //投资顾问
    @SerializedName("5")
    ADVISER(5),

    //高级交易员
    @SerializedName("6")
    TRADING(6);

    private int code;

    private VerifyType(int code) {
        this.code = code;
    }

}
