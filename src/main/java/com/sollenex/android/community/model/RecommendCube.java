package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.account.model.User;

/**
 * One element of a CUBE recommend card: the cube, its owner, whether the reader follows it, and
 * why it is recommended.
 */
public class RecommendCube {
    @Expose
    private Cube cube;
    @Expose
    private User owner;
    @Expose
    private boolean hasExist;
    @Expose
    private String recommendReason;

    public Cube getCube() {
        return cube;
    }

    public User getOwner() {
        return owner;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    public String getRecommendReason() {
        return recommendReason;
    }
}
