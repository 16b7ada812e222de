package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item of the public timeline: its category says how the JSON text in data is read
 * (PublicTimelineStatus for topics, LiveNews for category 6).
 */
public class PublicTimeline {
    @Expose
    @SerializedName("id")
    private long timelineId;
    @Expose
    private int category;
    @Expose
    private String data;
    @Expose
    private String columnName;

    public long getTimelineId() {
        return timelineId;
    }

    public int getCategory() {
        return category;
    }

    public String getData() {
        return data;
    }

    public String getColumnName() {
        return columnName;
    }
}
