/*
 * Runs on each pull-to-refresh. When the open tab shows nothing, it resets that category's since
 * id to 0 and clears its list, so the request asks for the newest page rather than items after an
 * old id.
 */
package com.sollenex.android;

import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshListeners;

final class RefreshListener implements PullToRefreshListeners.OnRefreshListener {
    final PublicTimelineFragment fragment;
    RefreshListener(PublicTimelineFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        EventTracker.track(23000, 4);
        if (fragment.adapter != null && fragment.adapter.getItems().size() == 0) {
            fragment.setSinceId2(0);
            fragment.timelines.get(fragment.selectedCategoryIndex).clear();
        }
        // Max id 0 leaves the upper bound out, so only posts newer than the since id are asked
        // for.
        fragment.loadTimeline(fragment.getSinceId2(), 0, false);
    }

}
