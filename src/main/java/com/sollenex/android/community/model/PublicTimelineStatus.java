package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data of a topic item of the public timeline: the status it opens and what its row shows.
 */
public class PublicTimelineStatus {

    /** The author as the timeline gives it. */
    public static class User {
        @Expose
        private String screenName;
        @Expose
        private String profileImageUrl;

        public String getScreenName() {
            return screenName;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }
    }

    @Expose
    @SerializedName("id")
    private long statusId;
    @Expose
    private String topicTitle;
    @Expose
    private String topicDesc;
    @Expose
    private int replyCount;
    @Expose
    private User user;

    public long getStatusId() {
        return statusId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public User getUser() {
        return user;
    }
}
