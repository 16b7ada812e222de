/*
 * Builds the inner ListView through the overridable instanceListView, gives it the standard list
 * id and a blank, non-selectable header row, and judges readiness to pull from the list's scroll
 * position. The static isAtTop and isAtBottom checks are also used by the expandable variant.
 */
package com.sollenex.android.common.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. Subclasses choose the list through instanceListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ListView instanceListView(Context context, AttributeSet attrs) {
        // The default inner list implements EmptyViewMethodAccessor, so setEmptyViewInternal
        // reaches ListView's own setEmptyView.
        return new InternalListView(context, attrs);
    }

    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = instanceListView(context, attrs);
        listView.setId(android.R.id.list);
        // The refresh header's row: callers count it as the list's first position.
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isAtTop(refreshableView);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isAtBottom(refreshableView);
    }

    /** True when the list is empty or its first row shows in full. */
    static boolean isAtTop(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = list.getChildAt(0);
        // first == null covers a list that has rows but no laid-out children yet; a first child
        // top of 0 or more means nothing is scrolled off above.
        return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    /** True when the list is empty or its last row shows in full. */
    static boolean isAtBottom(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // getCount includes header and footer rows; with 10 rows, the last visible position must
        // be 9 and the last child's bottom must lie within the list height.
        return list.getLastVisiblePosition() >= adapter.getCount() - 1
                && (last == null || last.getBottom() <= list.getHeight());
    }

    /**
     * setEmptyViewInternal passes straight to ListView.setEmptyView; setEmptyView itself is left
     * as ListView's own.
     */
    class InternalListView extends ListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
