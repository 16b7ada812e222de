/*
 * Makes the pull-to-refresh wrapper build its inner list as an InternalListView, a DynamicListView
 * that takes empty views through both the normal setter and the EmptyViewAware internal setter. It
 * also drops clicks on header rows, footer rows and positions past the items. The wrapper's
 * getContextMenuInfo returns the inner list's menu info instead of its own.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.sollenex.android.common.ui.pulltorefresh.EmptyViewAware;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;

/**
 * SNBPullToRefreshListView 的基础上，针对自选股页做了除错 与除错方法
 */
public class PortfolioListView extends SNBPullToRefreshListView {

    public PortfolioListView(Context context) {
        super(context);
    }

    public PortfolioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cast in the outer getContextMenuInfo relies on this returning an InternalListView.
     */
    @Override
    protected ListView instanceListView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs);
    }

    class InternalListView extends DynamicListView implements EmptyViewAware {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        /**
         * View.getContextMenuInfo is protected, so this public override is what lets the enclosing
         * class call it.
         */
        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        /**
         * With 1 header, 1 footer and getCount() 10, position 0 fails because 0+1 <= 1, and
         * position 9 fails because 10 > 9. Positions 1 to 8 reach the normal click handling.
         */
        @Override
        public boolean performItemClick(View view, int position, long id) {
            // 如果点击头，尾 或者越界，不做处理
            if (position + 1 <= this.getHeaderViewsCount()
                    || position + 1 > this.getCount() - this.getFooterViewsCount()) {
                return false;
            }

            return super.performItemClick(view, position, id);
        }

    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }
}
