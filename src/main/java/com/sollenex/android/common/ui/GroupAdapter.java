/*
 * Base list adapter backed by an ArrayList, leaving item binding to subclasses. getCount and
 * isEmpty treat a null list as empty, getItem returns null for positions outside the list, and
 * getView inflates the layout given to the constructor. setGroup replaces the whole list and
 * invalidates the view, while getGroup creates an empty list on first use so callers can add to it
 * directly.
 */
package com.sollenex.android.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class GroupAdapter<T> extends BaseAdapter {

    protected ArrayList<T> group = null;
    /**
     * Only ever changed through setScrolling; subclasses may read it, for example to skip heavy
     * work during a fling.
     */
    protected boolean isScrolling = false;
    /**
     * Stays 0 with the one-argument constructor, so subclasses using that constructor must set it
     * or override getView.
     */
    protected int mLayoutToInflate;

    private Context mContext;

    public GroupAdapter(Context context) {
        mContext = context;
    }

    public GroupAdapter(Context context, int layoutToInflate) {
        this(context);
        mLayoutToInflate = layoutToInflate;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view without a tag is thrown away and a fresh one is inflated, so subclasses
        // should set a tag on inflated views if they are to be reused.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(getContext()).inflate(mLayoutToInflate, viewGroup, false);
        }
        return view;
    }

    @Override
    public int getCount() {
        return group == null ? 0 : group.size();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            // Only IndexOutOfBoundsException is caught: position -1 or size, for example, returns
            // null instead of throwing.
            obj = group.get(position);
        } catch (IndexOutOfBoundsException ex) {
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return group == null ? true : group.isEmpty();
    }

    public void setGroup(ArrayList<T> group) {
        this.group = group;
        // Invalidated rather than changed, so the attached list treats the old data as gone.
        notifyDataSetInvalidated();
    }

    public ArrayList<T> getGroup() {
        if (group == null) {
            // The new list is kept in the field, so items added to it show up in getCount, but no
            // change notification is sent for them.
            group = new ArrayList<T>();
        }
        return group;
    }

    public Context getContext() {
        return mContext;
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }
}
