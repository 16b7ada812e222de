/*
 * A ScrollView that calls a listener when the bottom of its last child lines up exactly with the
 * bottom of the visible area. onLayout saves the scroll offset, lets the superclass lay out, and
 * restores the offset. While it does this it sets inLayout, so scroll changes caused by the layout
 * itself never reach the listener.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class EdgeScrollView extends ScrollView {
    private OnReachEdgeListener reachEdgeListener;

    private boolean inLayout = false;

    public EdgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (!inLayout) {
            View view = getChildAt(getChildCount() - 1);
            // Zero only at the exact end of the content: a child bottom of 1200, a view height of
            // 800 and a scrollY of 400 give 0, while scrollY 399 gives 1 and no call.
            int diff = (view.getBottom() - (getHeight() + getScrollY()));

            if (diff == 0) {
                if (reachEdgeListener != null) {
                    reachEdgeListener.onReachEdge();
                }
            }
        }
    }

    public interface OnReachEdgeListener {
        public void onReachEdge();
    }

    public void setOnReachEdgeListener(OnReachEdgeListener listener) {
        this.reachEdgeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        int x = getScrollX();
        int y = getScrollY();
        super.onLayout(changed, l, t, r, b);
        scrollTo(x, y);
        inLayout = false;
    }
}
