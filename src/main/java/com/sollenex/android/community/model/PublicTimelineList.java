package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * One page of the public timeline: its items, the newest id and the max id of the next older page
 * (negative when there is none).
 */
public class PublicTimelineList {
    @Expose
    private ArrayList<PublicTimeline> list = new ArrayList<>();
    @Expose
    private long nextId;
    @Expose
    private long nextMaxId;

    public ArrayList<PublicTimeline> getList() {
        return list;
    }

    public long getNextId() {
        return nextId;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }
}
