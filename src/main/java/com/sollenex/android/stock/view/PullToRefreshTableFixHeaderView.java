/*
 * Puts a TableFixHeaders table inside the pull-to-refresh base. Pull-down is allowed only when the
 * table is scrolled to its top. Pull-up is allowed only while noMoreData is false and the table's
 * last row is fully visible.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshBase;

public class PullToRefreshTableFixHeaderView extends PullToRefreshBase<TableFixHeaders> {

    /**
     * Starts false, so pull-up works until noMoreData(true) is called, and stays blocked until it
     * is set back to false.
     */
    private boolean noMoreData = false;

    public PullToRefreshTableFixHeaderView(Context context) {
        super(context);
    }

    public PullToRefreshTableFixHeaderView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshTableFixHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TableFixHeaders createRefreshableView(Context context, AttributeSet attrs) {
        TableFixHeaders tableFixHeaders = new TableFixHeaders(context);
        return tableFixHeaders;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return refreshableView.getActualScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        return noMoreData ? false : refreshableView.isLastRowFullyVisible();
    }

    public void noMoreData(boolean flag){
        noMoreData = flag;
    }
}
