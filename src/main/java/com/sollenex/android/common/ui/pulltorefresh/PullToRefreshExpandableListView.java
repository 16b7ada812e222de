/*
 * Wraps an ExpandableListView built from the same attributes and reuses PullToRefreshListView's
 * edge checks, so a pull starts when the list is empty or its first or last row fully shows.
 */
package com.sollenex.android.common.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Pull-to-refresh around an ExpandableListView.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView listView = new ExpandableListView(context, attrs);
        // Gives the list the platform's standard list id, so lookups by android.R.id.list find it.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return PullToRefreshListView.isAtTop(refreshableView);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return PullToRefreshListView.isAtBottom(refreshableView);
    }
}
