package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

/**
 * A tab of the public timeline with the paging ids the client keeps for it.
 */
public class PublicTimelineCategory {
    @Expose
    private int category;
    @Expose
    private String column;
    @Expose
    private String type;
    @Expose
    private String en;
    private long sinceId;
    private long maxId;

    public int getCategory() {
        return category;
    }

    public long getSinceId() {
        return sinceId;
    }

    public void setSinceId(long sinceId) {
        this.sinceId = sinceId;
    }

    public long getMaxId() {
        return maxId;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }
}
