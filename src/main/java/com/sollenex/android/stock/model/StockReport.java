/*
 * Holds one research report on a stock, with its rating, target price range, counts and like
 * state, as read from JSON by Gson. setLikeCount, setLiked and setShowLikeAnim are its only
 * setters, so the like state is the only part a caller can change after parsing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * A research report on a stock, with its like state.
 */
public class StockReport {
    @Expose private long statusId;
    @Expose private String title;
    @Expose private String rptComp;
    @Expose private String ratingDesc;
    /**
     * Both ends of the target price are kept as text, exactly as received, not as numbers.
     */
    @Expose private String targetPriceMin;
    @Expose private String targetPriceMax;
    @Expose private long pubDate;
    @Expose private int likeCount;
    @Expose private int replyCount;
    @Expose private boolean liked;
    @Expose private boolean showLikeAnim;

    public long getStatusId() {
        return statusId;
    }

    public String getTitle() {
        return title;
    }

    public String getRptComp() {
        return rptComp;
    }

    public String getRatingDesc() {
        return ratingDesc;
    }

    public String getTargetPriceMin() {
        return targetPriceMin;
    }

    public String getTargetPriceMax() {
        return targetPriceMax;
    }

    public long getPubDate() {
        return pubDate;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isShowLikeAnim() {
        return showLikeAnim;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Kept beside liked and likeCount as a separate flag, so the like animation can be asked for
     * apart from the like state itself.
     */
    public void setShowLikeAnim(boolean showLikeAnim) {
        this.showLikeAnim = showLikeAnim;
    }
}
