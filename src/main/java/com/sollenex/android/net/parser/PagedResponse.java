package com.sollenex.android.net.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for a page-numbered response. Each field reads its primary key or any alternate, so
 * "statuses" or "comments" also fill list. totalCount, count and updateAt have no accessors in
 * this class, and updated_at is read as a long.
 */
public class PagedResponse<T> {

    @SerializedName(value = "list", alternate = {"items", "statuses", "comments"})
    @Expose
    public ArrayList<T> list;

    @SerializedName(value = "page", alternate = {"current_page"})
    @Expose
    public int page;

    @SerializedName(value = "maxPage", alternate = {"total_pages"})
    @Expose
    public int maxPage;

    @SerializedName(value = "totalCount", alternate = {"total_items", "total"})
    @Expose
    private int totalCount;

    @SerializedName(value = "count", alternate = {"size"})
    @Expose
    private int count;

    @SerializedName("updated_at")
    @Expose
    private long updateAt;

}
