/*
 * Hides the given view when run; the fragment posts it 2000 ms after showing the one-time
 * statement.
 */
package com.sollenex.android;

import android.view.View;

final class StatementHideTask implements Runnable {
    final PublicTimelineFragment publicTimelineFragment;
    final View view;

    StatementHideTask(PublicTimelineFragment fragment, View view) {
        publicTimelineFragment = fragment;
        this.view = view;
    }

    public final void run() {
        view.setVisibility(View.GONE);
    }
}
