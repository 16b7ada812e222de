/*
 * A ListView that asks for the next page when its last position, the footer, comes into view. The
 * constructor wraps the footer in a FrameLayout, adds it, and registers the list as its own scroll
 * listener. onScroll then sets loading, shows the spinner and calls the load-more listener. The
 * caller must call finishLoading before another request can fire, and showFooterMessage stops
 * requests until enableLoadMore is called.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;

public class LoadingMoreListView extends ListView implements AbsListView.OnScrollListener {
    private boolean loading = false;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Cleared by showFooterMessage and set again by enableLoadMore; while false, scrolling never
     * requests more.
     */
    public boolean hasMore = true;

    private ViewGroup footerView;
    private TextView loadMoreText;
    private View loadMoreProgress;

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public LoadingMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        FrameLayout wrapper = new FrameLayout(context);
        footerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_list_load_more, null);

        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
        loadMoreProgress = footerView.findViewById(R.id.load_more_progress);
        loadMoreText.setText(R.string.loading);
        wrapper.addView(footerView);
        addFooterView(wrapper);
        // A ListView keeps one scroll listener, so a caller who sets its own replaces this one and
        // load-more stops firing.
        setOnScrollListener(this);
        wrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && hasMore && getCount() != 0) {
            int last = getLastVisiblePosition();
            // getCount includes the footer, so last == getCount() - 1 means the footer is visible.
            // The last != 0 test keeps a list holding only the footer (count 1, last position 0)
            // from firing.
            if (last != 0 && last == getCount() - 1) {
                if (loadMoreListener != null) {
                    // The flag is set before the callback so further onScroll calls during the
                    // load return early instead of requesting again.
                    loading = true;
                    footerView.setVisibility(View.VISIBLE);
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    public final void showFooterMessage(String message) {
        this.hasMore = false;
        // An empty or null message hides the whole footer; otherwise the spinner is hidden and the
        // text replaced, leaving the footer as an end-of-list note.
        if (TextUtils.isEmpty(message)) {
            footerView.setVisibility(View.GONE);
        } else {
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(message);
        }
    }

    public final void enableLoadMore() {
        this.hasMore = true;
    }

    public final void finishLoading() {
        loading = false;
        loadMoreProgress.setVisibility(View.GONE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
