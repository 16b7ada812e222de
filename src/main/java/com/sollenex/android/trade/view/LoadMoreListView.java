/*
 * A ListView with a load-more footer. The constructor attaches a footer that holds a text and a
 * progress view, and the isLoading and hasMore flags decide when a new page may start. A caller
 * asks showTapMore before loading and calls resetLoading once the page is in. showFooterMessage
 * ends paging and enableLoadMore allows it again. Touch dispatch can optionally keep the parent
 * from taking over a gesture.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;

public class LoadMoreListView extends ListView {
    /**
     * Both flags are public, so callers may also set them directly; showTapMore reads both.
     */
    public boolean isLoading = false;
    public boolean hasMore = true;
    private ViewGroup footerView;
    private TextView footerText;
    private View footerProgress;

    private boolean disableParentViewEvent;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inflated footer sits inside a wrap_content wrapper, so hiding the inner view shrinks
        // the footer to nothing while the wrapper stays attached to the list.
        FrameLayout footerContainer = new FrameLayout(context);
        footerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_list_load_more, null);
        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
        footerProgress = footerView.findViewById(R.id.load_more_progress);
        footerText.setText(R.string.loading);

        footerContainer.addView(footerView);

        addFooterView(footerContainer);

        // List children need AbsListView.LayoutParams; the wrapper takes the full width and its
        // content's height.
        footerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * When enabled, keeps the parent from intercepting touch events between ACTION_DOWN and ACTION_UP.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disableParentViewEvent) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true and marks a load as started only when none is running, more pages are allowed
     * and the list reports at least one item. Until resetLoading clears isLoading, later calls
     * return false.
     */
    public final boolean showTapMore() {
        if (!this.isLoading && this.hasMore && this.getCount() != 0) {
            this.isLoading = true;
            this.footerText.setText(R.string.tap_more);
            this.footerProgress.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns paging off, so showTapMore returns false until enableLoadMore is called. A null or
     * empty message hides the footer; any other text replaces the progress indicator.
     */
    public final void showFooterMessage(String footerMessage) {
        this.hasMore = false;
        if (TextUtils.isEmpty(footerMessage)) {
            footerView.setVisibility(View.GONE);
        } else {
            footerProgress.setVisibility(View.GONE);
            footerText.setText(footerMessage);
        }
    }

    public final void enableLoadMore() {
        this.hasMore = true;
    }

    public final void resetLoading() {
        this.isLoading = false;
    }

    public void setDisableParentViewEvent(boolean disableParentViewEvent) {
        this.disableParentViewEvent = disableParentViewEvent;
    }
}
