/*
 * Holds one page of a cursor-paged list that Gson reads from JSON. It carries the items, a count
 * and two cursor values, and each field accepts either a snake_case or a camelCase key.
 */
package com.sollenex.android.net.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CursorResponse<T> {

    /**
     * Gson writes the first name and also accepts the alternate when reading. The list stays null
     * if neither key appears.
     */
    @SerializedName(value = "list", alternate = {"items"})
    @Expose
    private ArrayList<T> list;

    @SerializedName(value = "size", alternate = {"count"})
    @Expose
    private int size;

    /**
     * If a key is absent from the JSON, its int field stays at 0.
     */
    @SerializedName(value = "next_id", alternate = {"nextId"})
    @Expose
    private int nextId;

    @SerializedName(value = "next_max_id", alternate = {"nextMaxId"})
    @Expose
    private int nextMaxId;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public int getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(int nextMaxId) {
        this.nextMaxId = nextMaxId;
    }
}
