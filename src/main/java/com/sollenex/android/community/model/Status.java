/*
 * Status model read by Gson from fields marked @Expose, some of them mapped to other JSON keys,
 * with a reposted status nested as the same type. Recommend cards and a display cache are not
 * exposed and are set in code. Picture urls come from the comma-separated pic string: the first
 * entry plus a size suffix. A status goes into a parcel as one JSON string from GsonProvider's
 * Gson, and CREATOR parses that string back.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.account.model.User;
import com.sollenex.android.common.json.GsonProvider;

import java.util.ArrayList;
import java.util.Date;

/**
 * A status (post) of the community, read from the server's JSON and handed between screens as a
 * parcel of that same JSON.
 */
public class Status implements Parcelable {

    /** Texts parsed once for the list rows (see StatusAdapter). */
    public static final class PreparedShowObj {
        public String createDateLabel;
        public CharSequence textFromHtml;
        public CharSequence titleFromHtml;
        public String sourceLabel;
    }

    /**
     * The JSON key "id" fills statusId.
     */
    @Expose
    @SerializedName("id")
    private long statusId;
    @Expose
    private User user;
    @Expose
    private String title;
    @Expose
    private String text;
    @Expose
    private String description;
    @Expose
    private String source;
    @Expose
    private String type;
    @Expose
    private Date createdAt;
    /**
     * The JSON key reply_count fills commentsCount, which getCommentsCount and setCommentsCount
     * read and write.
     */
    @Expose
    @SerializedName("reply_count")
    private int commentsCount;
    /**
     * Read through getRetweetsCount, which has a different spelling from the field.
     */
    @Expose
    private int retweetCount;
    @Expose
    private int likeCount;
    @Expose
    private boolean liked;
    @Expose
    private int viewCount;
    @Expose
    private int mark;
    @Expose
    private int rewardUserCount;
    @Expose
    private boolean answer;
    @Expose
    private boolean refused;
    @Expose
    private String topicTitle;
    @Expose
    private String topicDesc;
    /** Comma separated picture urls; the variants are the url with a "!size" suffix. */
    @Expose
    private String pic;
    @Expose
    private ArrayList<PicSize> picSizes;
    @Expose
    private Offer offer;
    /**
     * A nested status of this same class, so it is parsed, and written to the parcel's JSON,
     * together with its parent.
     */
    @Expose
    private Status retweetedStatus;

    private RecommendCard recommendUserCard;
    private RecommendCard recommendStatusCard;
    private RecommendCard recommendStockCard;
    private RecommendCard recommendCubeCard;
    private PreparedShowObj preparedShowObj;

    /**
     * A Status built here starts with numbers at 0, flags false and references null until setters
     * or JSON fill them.
     */
    public Status() {
    }

    public long getStatusId() { return statusId; }
    public void setStatusId(long statusId) { this.statusId = statusId; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getDescription() { return description; }
    public String getSource() { return source; }
    public String getType() { return type; }
    public Date getCreatedAt() { return createdAt; }
    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
    public int getCommentsCount() { return commentsCount; }
    public void setCommentsCount(int commentsCount) { this.commentsCount = commentsCount; }
    public int getRetweetsCount() { return retweetCount; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public boolean isLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }
    public int getViewCount() { return viewCount; }
    public int getMark() { return mark; }
    public int getRewardUserCount() { return rewardUserCount; }
    public boolean isAnswer() { return answer; }
    public boolean isRefused() { return refused; }
    public String getTopicTitle() { return topicTitle; }
    public String getTopicDesc() { return topicDesc; }
    public ArrayList<PicSize> getPicSizes() { return picSizes; }
    public Offer getOffer() { return offer; }
    public Status getRetweetedStatus() { return retweetedStatus; }
    public PreparedShowObj getPreparedShowObj() { return preparedShowObj; }
    public void setPreparedShowObj(PreparedShowObj obj) { this.preparedShowObj = obj; }
    public void setRecommendUserCard(RecommendCard card) { recommendUserCard = card; }
    public void setRecommendStatusCard(RecommendCard card) { recommendStatusCard = card; }
    public void setRecommendStockCard(RecommendCard card) { recommendStockCard = card; }
    public void setRecommendCubeCard(RecommendCard card) { recommendCubeCard = card; }

    /** The first picture in the given variant, or null without pictures. */
    private String firstPic(String variant) {
        // Both a null and an empty pic give null, so callers need no pictures check of their own.
        if (pic == null || pic.length() == 0) {
            return null;
        }
        // Takes the url before the first comma and adds the variant, e.g. pic "a.jpg,b.jpg" with
        // "!160x160.jpg" gives "a.jpg!160x160.jpg".
        return pic.split(",")[0] + variant;
    }

    /**
     * Both thumbnail getters return the same 160x160 variant of the first picture.
     */
    public String getThumbPicOnlyForStatusList() { return firstPic("!160x160.jpg"); }
    public String getAndThumbPic() { return firstPic("!160x160.jpg"); }
    /**
     * The "!custom.jpg" variant of the first picture, or null when there is none.
     */
    public String getMiddlePic() { return firstPic("!custom.jpg"); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole status, nested reposted status included, is written as one string;
        // createFromParcel must read exactly that one string back.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            // Parses the string written by writeToParcel with the same Gson, so the parcel and the
            // server's JSON share one format.
            return GsonProvider.getGson().fromJson(in.readString(), Status.class);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
