/*
 * Read-only Gson model of a live-news entry: four exposed fields with getters and no setters, so
 * its values come only from JSON parsing.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * A live-news entry, the data of a category 6 timeline item.
 */
public class LiveNews {
    @Expose
    private String text;
    @Expose
    private Date createdAt;
    @Expose
    private boolean important;
    @Expose
    private String target;

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isImportant() {
        return important;
    }

    public String getTarget() {
        return target;
    }
}
