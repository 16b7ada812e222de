/*
 * A list whose rows each hold a fixed view and a horizontally scrollable view, with every visible
 * row's scroll view moved to one shared offset. dispatchTouchEvent decides on the first move
 * whether a gesture is vertical, which goes to the list, or horizontal, which goes to a
 * GestureDetector. onScroll shifts the offset and scrolls each row and the pinned section. onFling
 * starts a Scroller that FlingRunnable applies step by step, both when posted and from
 * computeScroll. A plain adapter shares one int offset, while an adapter implementing
 * TaggedAdapter keeps one offset per tag in a map. The three view ids must be set before
 * scrolling, since the maximum offset comes from their measured widths.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.sollenex.android.base.util.Logger;
import com.sollenex.android.common.ui.widget.PinnedSectionListView;

import java.util.HashMap;

public class HVListView extends PinnedSectionListView {
    private int fixViewId;
    private int scrollViewId;
    private int scrollContainerId;
    public LinearLayout headView;

    /**
     * moved becomes true once the gesture's direction is decided; scrollState is then 1 for
     * horizontal, 2 for vertical, and 0 otherwise.
     */
    private boolean moved;
    private int scrollState;
    private float downX;
    private float downY;

    /**
     * offset serves untagged adapters; offsetsByTag is keyed by getCurrentTag so each tag
     * remembers its own position.
     */
    private int offset = 0;
    private HashMap<String, Integer> offsetsByTag = new HashMap<String, Integer>();

    /**
     * Each width is measured only while it is still 0, so the first nonzero measurement is kept
     * from then on.
     */
    private int fixViewWidth;
    private int scrollViewWidth;
    private int scrollContainerWidth;

    private Scroller scroller;
    private GestureDetector gestureDetector;

    private FlingRunnable flingRunnable;

    private OnTouchActionListener touchActionListener;

    private OnHorizontalScrollChangedListener scrollChangedListener;

    private int minFlingVelocity;

    private boolean fullHeight;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling so rows stay where the finger caught them;
            // returning true lets the detector keep tracking the gesture.
            if (scroller != null) {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
            }

            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Flings slower than the system minimum are ignored. The method returns false in
            // either case.
            if (Math.abs(velocityX) > minFlingVelocity) {
                // Velocity is negated because the offset grows as the finger moves left. The fling
                // is kept within 0 and the max distance; the fling runnable, posted here and run
                // again from computeScroll, drives it.
                scroller.fling(getCurrentOffset(), 0, (int) (-velocityX), 0, 0, getScrollMaxDistance(), 0, 0);
                post(flingRunnable);
            }

            return false;
        }

        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
            // Reading and updating the offset and scrolling the rows happen under the view's own
            // lock.
            synchronized (HVListView.this) {
                // distanceX is positive when the finger moves left, which grows the offset. A step
                // that would pass 0 or the max is dropped whole rather than clamped: with offset
                // 10 and distance -15, d becomes 0 and the offset stays 10.
                int d = (int) distanceX;
                if (getCurrentOffset() + d < 0) {
                    d = 0;
                }

                // The upper bound applies only when all three id views are present. Otherwise
                // getScrollMaxDistance would return 0 and freeze every step.
                if (findViewById(fixViewId) != null && findViewById(scrollContainerId) != null && findViewById(scrollViewId) != null) {
                    if (((int) distanceX + getCurrentOffset()) > getScrollMaxDistance()) {
                        d = 0;
                    }
                }

                setCurrentOffset(d + getCurrentOffset());
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i).findViewById(scrollViewId);
                    if (child != null && child.getScrollX() != getCurrentOffset()) {
                        // An untagged row always follows the offset. A tagged row follows only
                        // when the adapter is tagged and the row's tag matches the current tag, so
                        // rows of other tags keep their place.
                        if (child.getTag() == null) {
                            child.scrollTo(getCurrentOffset(), 0);
                        } else if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                            child.scrollTo(getCurrentOffset(), 0);
                        }
                    }
                }

                // The pinned section is not among the list's children, so its scroll view has to
                // be synced on its own.
                if (getPinnedSection() != null) {
                    View child = getPinnedSection().findViewById(scrollViewId);
                    if (child != null && child.getScrollX() != getCurrentOffset()) {
                        if (child.getTag() == null) {
                            child.scrollTo(getCurrentOffset(), 0);
                        } else if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                            child.scrollTo(getCurrentOffset(), 0);
                        }
                    }
                }

                if (scrollChangedListener != null) {
                    scrollChangedListener
                            .onHorizontalScrolled(isTaggedAdapter() ? getCurrentTag() : null, getCurrentOffset());
                }

            }

            // The layout pass that follows redraws rows that scrolled.
            requestLayout();
            return true;
        }

    };

    /**
     * For a tagged adapter, a tag seen for the first time is stored with offset 0.
     */
    private int getCurrentOffset() {
        if (!isTaggedAdapter()) {
            return offset;
        }

        if (offsetsByTag.get(getCurrentTag()) == null) {
            offsetsByTag.put(getCurrentTag(), 0);
        }

        return offsetsByTag.get(getCurrentTag());
    }

    /**
     * The map is written in both cases; for an untagged adapter the key is null, which HashMap
     * accepts.
     */
    public void setCurrentOffset(int off) {
        if (!isTaggedAdapter()) {
            Logger.debug("HVListView", "newOffset=" + off);
            offset = off;
        }
        offsetsByTag.put(getCurrentTag(), off);
    }

    public HVListView(Context context) {
        super(context, null);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        gestureDetector = new GestureDetector(context, gestureListener);

        // The minimum fling velocity comes from ViewConfiguration and is scaled to the screen
        // density.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HVListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        gestureDetector = new GestureDetector(context, gestureListener);

        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 触摸落在头部视图上时按默认方式分发
        if (getFirstVisiblePosition() < getHeaderViewsCount()) {
            // This is the child index of the last header on screen. With 2 headers and first
            // visible position 0 it is child 1, and a touch above its bottom goes to the list
            // unchanged.
            View view = getChildAt(getHeaderViewsCount() - getFirstVisiblePosition() - 1);
            if (view == null) {
                return super.dispatchTouchEvent(ev);
            } else if (getHeaderViewsCount() != 0 && ev.getY() < view.getBottom()) {
                return super.dispatchTouchEvent(ev);
            }
        }

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The adapter is notified whether it is set directly or wrapped in a
                // HeaderViewListAdapter, as happens once headers are added.
                if (getAdapter() instanceof HVListView.TaggedAdapter) {
                    ((HVListView.TaggedAdapter) getAdapter()).onDownTouch();
                }

                if (getAdapter() instanceof HeaderViewListAdapter) {
                    if (((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof HVListView.TaggedAdapter) {
                        ((HVListView.TaggedAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter())
                                .onDownTouch();
                    }
                }

                if (scroller != null) {
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }
                }

                // The down point is the reference for deciding the gesture's direction on later
                // moves.
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                if (touchActionListener != null) {
                    touchActionListener.onGestureStart();
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0f;
                downY = 0f;
                moved = false;

                if (touchActionListener != null) {
                    touchActionListener.onGestureEnd();
                }
                // This lifts the parent's intercept block that a horizontal gesture set.
                getParent().requestDisallowInterceptTouchEvent(false);

                // At the end of a horizontal gesture, the up event goes only to the detector so
                // onFling can fire, and the list never sees it.
                if (scrollState == 1) {
                    scrollState = 0;
                    gestureDetector.onTouchEvent(ev);
                    return true;
                }
                scrollState = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    // The total dx and dy from the down point decide the direction; equal values
                    // leave it undecided until a later move. For example, down at (100,100) and a
                    // move to (130,110) gives dx 30 > dy 10, which means horizontal, and the
                    // parent is then kept from stealing the gesture.
                    if (Math.abs(downX - ev.getX()) < Math.abs(downY - ev.getY())) {
                        scrollState = 2;
                        moved = true;
                    } else if (Math.abs(downX - ev.getX()) > Math.abs(downY - ev.getY())) {
                        scrollState = 1;
                        moved = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;

            default:
                break;
        }

        // Horizontal gestures go only to the detector and vertical ones only to the list.
        // Undecided events go to both, so taps reach rows and the detector sees ACTION_DOWN.
        if (moved && scrollState == 1) // scroll
        {
            return gestureDetector.onTouchEvent(ev);
        } else if (moved) // up and down
        {
            return super.dispatchTouchEvent(ev);
        } else {
            super.dispatchTouchEvent(ev);
            return gestureDetector.onTouchEvent(ev);
        }

    }

    @Override
    public void computeScroll() {
        // The fling advances on each computeScroll as well as through its own posted runs.
        if (flingRunnable != null) {
            flingRunnable.run();
        }
    }

    private final class FlingRunnable implements Runnable {

        public void run() {
            // Each step applies the scroller's x to the rows by the same tag rules as onScroll and
            // stores it as the current offset. The runnable reposts itself while
            // computeScrollOffset reports more to do.
            if (!scroller.isFinished()) {
                boolean more = scroller.computeScrollOffset();

                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i).findViewById(scrollViewId);
                    if (child != null && child.getScrollX() != scroller.getCurrX()) {
                        if (child.getTag() == null) {
                            child.scrollTo(scroller.getCurrX(), 0);
                        } else if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                            child.scrollTo(scroller.getCurrX(), 0);
                        }
                    }
                }

                if (getPinnedSection() != null) {
                    View child = getPinnedSection().findViewById(scrollViewId);
                    if (child != null && child.getScrollX() != scroller.getCurrX()) {
                        if (child.getTag() == null) {
                            child.scrollTo(scroller.getCurrX(), 0);
                        } else if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                            child.scrollTo(scroller.getCurrX(), 0);
                        }
                    }
                }

                if (scrollChangedListener != null) {
                    scrollChangedListener.onHorizontalScrolled(isTaggedAdapter() ? getCurrentTag() : null,
                            scroller.getCurrX());
                }
                setCurrentOffset(scroller.getCurrX());

                if (more) {
                    post(this);
                }
            }
        }

    }

    /**
     * The adapter counts as tagged whether it is set directly or wrapped in a
     * HeaderViewListAdapter.
     */
    public final boolean isTaggedAdapter() {

        if (getAdapter() != null) {
            if (getAdapter() instanceof HVListView.TaggedAdapter) {
                return true;
            }

            if (getAdapter() instanceof HeaderViewListAdapter) {
                if (((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof HVListView.TaggedAdapter) {
                    return true;
                }
            }

        }

        return false;

    }

    /**
     * Returns null for an untagged adapter, which is also the key setCurrentOffset uses in that
     * case.
     */
    public String getCurrentTag() {

        if (getAdapter() instanceof HVListView.TaggedAdapter) {
            return ((HVListView.TaggedAdapter) getAdapter()).getTag();
        }

        if (getAdapter() instanceof HeaderViewListAdapter) {
            if (((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof HVListView.TaggedAdapter) {
                return ((HVListView.TaggedAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).getTag();
            }
        }

        return null;
    }

    /**
     * Returns 0 when any of the three id views is absent from the list. Either branch stores the
     * width of the first visible row with a measured view, whatever its tag. The result is fixed
     * plus scroll width minus container width: 120 + 600 - 400 gives a max offset of 320.
     */
    private int getScrollMaxDistance() {
        if (findViewById(fixViewId) == null || findViewById(scrollViewId) == null
                || findViewById(scrollContainerId) == null) {
            return 0;
        }

        for (int i = 0; i < getChildCount(); i++) {
            if (fixViewWidth == 0) {
                View child = getChildAt(i).findViewById(fixViewId);
                if (child != null && child.getMeasuredWidth() != 0) {
                    int tempFixWidth = 0;
                    if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                        tempFixWidth = child.getMeasuredWidth();
                    } else {
                        fixViewWidth = child.getMeasuredWidth();
                    }
                    if (tempFixWidth != 0) {
                        fixViewWidth = tempFixWidth;
                    }
                }
            }

            if (scrollViewWidth == 0) {
                View child = getChildAt(i).findViewById(scrollViewId);
                if (child != null && child.getMeasuredWidth() != 0) {
                    int tempScrollVieWidth = 0;
                    if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                        tempScrollVieWidth = child.getMeasuredWidth();
                    } else {
                        scrollViewWidth = child.getMeasuredWidth();
                    }
                    if (tempScrollVieWidth != 0) {
                        scrollViewWidth = tempScrollVieWidth;
                    }
                }
            }

            if (scrollContainerWidth == 0) {
                View child = getChildAt(i).findViewById(scrollContainerId);
                if (child != null && child.getMeasuredWidth() != 0) {
                    int tempScrollContainerWidth = 0;
                    if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                        tempScrollContainerWidth = child.getMeasuredWidth();
                    } else {
                        scrollContainerWidth = child.getMeasuredWidth();
                    }

                    if (tempScrollContainerWidth != 0) {
                        scrollContainerWidth = tempScrollContainerWidth;
                    }

                }
            }

        }

        if (fixViewWidth != 0 && scrollViewWidth != 0 && scrollContainerWidth != 0) {
            return fixViewWidth + scrollViewWidth - scrollContainerWidth;
        }

        return 0;
    }

    /**
     * headView is a public field that the caller must assign before this is called.
     */
    public int getHeadScrollX() {
        return headView.getScrollX();
    }

    /**
     * Receives the tag, or null for an untagged adapter, and the new offset after each scroll step
     * and each fling step.
     */
    public interface OnHorizontalScrollChangedListener {
        public void onHorizontalScrolled(String tag, int offset);
    }

    /**
     * onDownTouch runs on every ACTION_DOWN outside the header area. getTag picks which stored
     * offset the list uses.
     */
    public interface TaggedAdapter {
        public void onDownTouch();

        public String getTag();
    }

    public void setFixViewId(int id) {
        this.fixViewId = id;
    }

    public void setScrollViewId(int id) {
        this.scrollViewId = id;
    }

    public void setOnHorizontalScrollChangedListener(OnHorizontalScrollChangedListener l) {
        scrollChangedListener = l;
    }

    public void setScrollContainerId(int id) {
        scrollContainerId = id;
    }

    /**
     * onGestureStart fires on ACTION_DOWN and onGestureEnd on up or cancel; touches on header
     * views trigger neither.
     */
    public interface OnTouchActionListener {
        public void onGestureStart();

        public void onGestureEnd();
    }

    public void setOnTouchActionListener(OnTouchActionListener l) {
        touchActionListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are measured under an AT_MOST height so the list takes its content height, and that
        // height is written into the layout params so later layout passes keep it.
        if (fullHeight) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
    }

}
