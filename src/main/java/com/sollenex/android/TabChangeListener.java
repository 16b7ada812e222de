/*
 * Maps the tapped tab's title to a category index, shows the pinned date header only for the live
 * stream, and points the adapter at that category's list. Footer visibility then follows the
 * category's max id, and an empty list starts a refresh.
 */
package com.sollenex.android;

import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.widget.IndicatorTabLayout;

final class TabChangeListener implements IndicatorTabLayout.OnTabChangeListener {
    final PublicTimelineFragment fragment;
    TabChangeListener(PublicTimelineFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onTabChanged(String id) {
        EventTracker.track(23000, 2);

        // The header is hidden first, so only the live-stream branch turns it back on; an
        // unmatched id keeps the previous index.
        fragment.fixedFilterView.setVisibility(View.GONE);
        if (TextUtils.equals(id, fragment.getString(R.string.timeline_live_stream))) {
            fragment.fixedFilterView.setVisibility(View.VISIBLE);
            fragment.selectedCategoryIndex = 3;
        } else if (TextUtils.equals(id, fragment.getString(R.string.watchlist_us))){
            fragment.selectedCategoryIndex = 0;
        } else if (TextUtils.equals(id, fragment.getString(R.string.watchlist_hk))){
            fragment.selectedCategoryIndex = 1;
        } else if (TextUtils.equals(id, fragment.getString(R.string.watchlist_cn))){
            fragment.selectedCategoryIndex = 2;
        }

        fragment.adapter.lastType = fragment.categories.get(fragment.selectedCategoryIndex).getCategory();
        fragment.adapter.setItems(fragment.timelines.get(fragment.selectedCategoryIndex));
        // A negative max id means the last response reported no older page, so the load-more
        // footer stays hidden.
        if (fragment.getMaxId2() < 0) {
            fragment.loadMoreView.setVisibility(View.GONE);
        } else {
            fragment.loadMoreView.setVisibility(View.VISIBLE);
        }
        if (fragment.adapter.getItems().size() > 0) {
            fragment.adapter.notifyDataSetChanged();
        }
        // An empty category fetches at once instead of showing a blank list; the refresh callback
        // then notifies the adapter.
        if (fragment.adapter.getItems().size() == 0) {
            fragment.refreshListView.onRefresh();
        }
    }
}
