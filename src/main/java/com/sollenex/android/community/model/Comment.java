/*
 * Comment model read by Gson from the fields marked @Expose, plus a display cache that is set in
 * code. Equality and hash use only the id. A comment goes into a parcel as one JSON string from
 * GsonProvider's Gson, and CREATOR reads that same string back, so what survives the round trip is
 * whatever that Gson writes.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.account.model.User;
import com.sollenex.android.common.json.GsonProvider;

import java.util.Date;

/**
 * A comment on a status; two comments with the same id are the same comment.
 */
public class Comment implements Parcelable {

    /** Texts parsed once for the list rows (see CommentAdapter). */
    public static final class PreparedShowObj {
        public String createdAtFormated;
        public CharSequence textFromHtml;
    }

    @Expose
    private long id;
    @Expose
    private long statusId;
    @Expose
    private User user;
    @Expose
    private String text;
    @Expose
    private Date createdAt;
    @Expose
    private String replyScreenName;
    @Expose
    private boolean answer;
    @Expose
    private boolean refused;
    @Expose
    private boolean blocked;
    @Expose
    private boolean liked;
    @Expose
    private int likeCount;

    private PreparedShowObj preparedShowObj;

    public long getId() { return id; }
    public long getStatusId() { return statusId; }
    public User getUser() { return user; }
    public String getText() { return text; }
    public Date getCreatedAt() { return createdAt; }
    public String getReplyScreenName() { return replyScreenName; }
    public boolean isAnswer() { return answer; }
    public boolean isRefused() { return refused; }
    public boolean isBlocked() { return blocked; }
    public boolean isLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public PreparedShowObj getPreparedShowObj() { return preparedShowObj; }
    public void setPreparedShowObj(PreparedShowObj obj) { this.preparedShowObj = obj; }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so a refreshed copy with a different like count or text still equals
        // the old one, and list lookups such as indexOf find it.
        return o instanceof Comment && id == ((Comment) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low ones, the same value Long.hashCode gives,
        // which keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds a single string, and createFromParcel must read exactly that one string
        // back.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(in.readString(), Comment.class);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
