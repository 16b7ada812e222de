package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A card of recommended users, statuses, stocks or cubes shown at a place in a list.
 */
public class RecommendCard<T> {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private int location;
    @Expose
    private ArrayList<T> elements;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setElements(ArrayList<T> elements) {
        this.elements = elements;
    }
}
