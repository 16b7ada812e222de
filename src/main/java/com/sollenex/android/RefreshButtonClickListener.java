/*
 * Spins the live-stream refresh icon and starts the list's refresh without a pull, so a tap acts
 * like pulling down.
 */
package com.sollenex.android;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class RefreshButtonClickListener implements View.OnClickListener {
    final PublicTimelineFragment fragment;
    final View refreshView;

    RefreshButtonClickListener(PublicTimelineFragment fragment, View refreshView)
    {
        this.fragment = fragment;
        this.refreshView = refreshView;
    }

    public final void onClick(View paramView) {
        // Rotates from 120 to 360 degrees over 400 ms, slowing toward the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(refreshView, "rotation", new float[] { 120, 360 }).setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        fragment.refreshListView.manualRefreshing();
    }
}
