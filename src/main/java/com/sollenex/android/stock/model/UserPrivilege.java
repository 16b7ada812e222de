/*
 * Gson fills one status object per market permission key. Each field starts with a new status set
 * to STATUS_DISABLE, so a key missing from the JSON reads as disabled rather than null.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPrivilege {

    @Expose
    @SerializedName("US_L1") public UserPrivilegeStatus usLv1 = new UserPrivilegeStatus();
    @Expose
    @SerializedName("HK_L2") public UserPrivilegeStatus hkLv2 = new UserPrivilegeStatus();
    @Expose
    @SerializedName("SH_L2") public UserPrivilegeStatus shLv2 = new UserPrivilegeStatus();
    @Expose
    @SerializedName("SZ_L2") public UserPrivilegeStatus szLv2 = new UserPrivilegeStatus();

    /**
     * This is an inner class, so each instance belongs to an enclosing UserPrivilege; its static
     * fields are allowed because they are compile-time constants.
     */
    public class UserPrivilegeStatus {
        public static final int STATUS_DISABLE = 0; // 0,关闭
        public static final int STATUS_NORMAL = 1; // 1,开启
        public static final int STATUS_NOT_MAINLAND_PHONE = -1; // -1,大陆手机未注册
        public static final int STATUS_NOT_MAINLAND_IP_FIRST = -2; // -2,非大陆IP（首次开启）
        public static final int STATUS_NOT_MAINLAND_IP = -3; // -3, 非大陆IP（重复开启）
        public static final int STATUS_UNAUTHORIZED_DEVICE = -4; // -4, 未注册设备

        @Expose public int status = STATUS_DISABLE;
    }

}
