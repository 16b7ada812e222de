package com.sollenex.android.community.model;

import com.sollenex.android.account.model.User;

/**
 * A portfolio ("cube") recommended in a card, with its owner and whether it is followed.
 */
public class Cube {
    private User owner;
    private boolean following;
    private String recommendReason;

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }
}
