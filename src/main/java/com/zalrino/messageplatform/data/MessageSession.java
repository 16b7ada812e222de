/*
 * Serializable session record with an owner, a target, and boolean flags marking a group target,
 * an active session, notifications and stickiness. It has getters only, and each getter returns
 * the boxed value as stored, so it may be null.
 */
package com.zalrino.messageplatform.data;

import java.io.Serializable;

public class MessageSession implements Serializable {
    private Long ownerId;
    private Long targetId;
    private Boolean targetGroup;
    private Boolean activeFlag;
    private Boolean notificationFlag;
    private Boolean stickyFlag;

    public Long getOwnerId() {
        return ownerId;
    }

    public Long getTargetId() {
        return targetId;
    }

    public Boolean getTargetGroup() {
        return targetGroup;
    }

    public Boolean getActiveFlag() {
        return activeFlag;
    }

    public Boolean getNotificationFlag() {
        return notificationFlag;
    }

    public Boolean getStickyFlag() {
        return stickyFlag;
    }
}
