/*
 * A pull-to-refresh list whose refreshable view is an InternalListView, a subclass of HVListView.
 * It exposes that inner list's context menu info and implements setEmptyViewInternal with the
 * plain setEmptyView. Taps on header and footer rows are ignored.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.common.ui.pulltorefresh.EmptyViewMethodAccessor;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;

public class TradeHomeListView extends SNBPullToRefreshListView {
    public TradeHomeListView(Context context) {
        super(context);
    }

    public TradeHomeListView(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected ListView instanceListView(Context context, AttributeSet set) {
        // The cast in getContextMenuInfo relies on this method always supplying InternalListView.
        return new TradeHomeListView.InternalListView(context, set);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((TradeHomeListView.InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    final class InternalListView extends HVListView implements EmptyViewMethodAccessor {
        public InternalListView(Context context, AttributeSet set) {
            super(context, set);
        }

        @Override
        public final void setEmptyView(View view) {
            super.setEmptyView(view);
        }

        @Override
        public final void setEmptyViewInternal(View view) {
            super.setEmptyView(view);
        }

        @Override
        public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        // Only items between the header and footer views are clickable
        @Override
        public final boolean performItemClick(View view, int position, long id) {
            // Example: with 1 header, 2 footers and getCount() of 10, the test needs position+1 >
            // 1 and position+1 <= 8, so positions 1 to 7 are handled. Position 0 and positions 8
            // and 9 return false without calling super.
            return position + 1 > getHeaderViewsCount() && position + 1 <= getCount() - getFooterViewsCount()
                    ? super.performItemClick(view, position, id) : false;
        }
    }
}
