/*
 * Package-private holder for one inbox setting from querySettings, exposing its message type and
 * status.
 */
package com.sollenex.android.inbox;

import com.google.gson.annotations.Expose;

class InboxSetting {

    @Expose
    private int msgType;
    @Expose
    private String settingDesc;
    @Expose
    private int settingStatus;

    public final int getMsgType() {
        return msgType;
    }

    public final int getSettingStatus() {
        return settingStatus;
    }
}
