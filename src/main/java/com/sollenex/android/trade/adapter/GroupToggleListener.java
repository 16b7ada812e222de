/*
 * Header click handler that flips the ascending flag of the shared sort state, marks the state
 * changed and refreshes the adapter. It then reports one of two tracking events by the new
 * direction; a null state makes the click do nothing.
 */
package com.sollenex.android.trade.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.sollenex.android.base.EventTracker;

final class GroupToggleListener implements View.OnClickListener {
    final BaseAdapter val$adapter;
    final PositionSortState val$state;
    final PositionHeaderHolder val$holder;

    GroupToggleListener(PositionHeaderHolder holder, PositionSortState positionSortState, BaseAdapter baseAdapter) {
        this.val$holder = holder;
        this.val$state = positionSortState;
        this.val$adapter = baseAdapter;
    }

    @Override
    public final void onClick(View view) {
        if (this.val$state != null) {
            this.val$state.ascending = !this.val$state.ascending;
            this.val$state.changed = true;
            this.val$adapter.notifyDataSetChanged();
            // The event is chosen after the flip, so 10 means the list turned ascending and 11
            // means it turned descending.
            if (this.val$state.ascending) {
                EventTracker.trackEvent(24000, 10);
            } else {
                EventTracker.trackEvent(24000, 11);
            }
        }
    }
}
