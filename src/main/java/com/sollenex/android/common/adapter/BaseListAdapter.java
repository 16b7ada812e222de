/*
 * Supplies list rows from an item list that is created empty on the first getItems call or
 * replaced by setItems. Count and emptiness report zero while no list exists, and row views are
 * inflated from the constructor's layout resource.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected int layoutResId;
    public Context context;
    /** 模型容器 */
    public ArrayList<T> items = null;
    /** 数据是否已经装入 */
    protected boolean loaded = false;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public BaseListAdapter(Context context, int resId) {
        this(context);
        layoutResId = resId;
    }

    /**
     * Creates the list on the first call, so items added through the returned list are then seen
     * by getCount.
     */
    final public ArrayList<T> getItems() {
        if (items == null)
            items = new ArrayList<T>();
        return items;
    }

    /** The same list as getItems. */
    public ArrayList<T> getGroup() {
        return getItems();
    }

    final public Context getContext() {
        return context;
    }

    @Override
    public View getView(int position, View v, ViewGroup p) {
        // Only a recycled view carrying a tag is reused; otherwise layoutResId is inflated, with p
        // supplying layout params but not receiving the view.
        if (v == null || v.getTag() == null) {
            v = LayoutInflater.from(context).inflate(layoutResId, p, false);
        }
        return v;
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public Object getItem(int pos) {
        Object obj = null;
        try {
            obj = items.get(pos);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position; //实现自己的类的时候注意一下这里
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return (items == null ? true : items.isEmpty());
    }

    /** 赋值并强制刷新 */
    public void setItems(ArrayList<T> _items) {
        // Null is accepted: the adapter then reports zero rows until getItems makes a new list.
        items = _items;
        notifyDataSetInvalidated();
    }
}
