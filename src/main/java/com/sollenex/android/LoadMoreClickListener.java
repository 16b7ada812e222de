/*
 * Handles taps on the list's load-more footer: it logs an event, then asks the fragment for the
 * page below the selected category's max id.
 */
package com.sollenex.android;

import android.view.View;

import com.sollenex.android.base.EventTracker;

final class LoadMoreClickListener implements View.OnClickListener {
    final PublicTimelineFragment fragment;
    LoadMoreClickListener(PublicTimelineFragment fragment)
    {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        EventTracker.track(23000, 3);
        // 加载更多功能的代码
        fragment.loadTimeline(0, fragment.getMaxId2(), true);
    }
}
