/*
 * Stacks a header label, the subclass's refreshable view and a footer label in a column, with
 * negative padding that keeps both labels just out of sight. Touches are intercepted once the
 * subclass reports an edge and the finger moves vertically past the touch slop. From then on
 * onTouchEvent scrolls this layout by half the finger's travel through pullEvent. Going past the
 * label height sets RELEASE_TO_REFRESH, and releasing there sets REFRESHING and calls the
 * listener. onRefreshComplete ends REFRESHING; until then, by default, every touch is swallowed.
 */
package com.sollenex.android.common.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;

/**
 * A vertical layout holding a refreshable view between a header and a footer label, both hidden
 * by negative padding. Dragging the view past its top (mode 1) or bottom (mode 2) pulls a label
 * into sight; releasing it once fully shown starts a refresh and calls the OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Bit flags tested with &, so MODE_BOTH (1 | 2) enables both directions.
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
    public static final int MODE_BOTH = 0x3;

    /**
     * Divisor for finger travel in pullEvent: a 200 px drag scrolls the layout 100 px.
     */
    static final float FRICTION = 2.0f;
    /**
     * Values of state; REFRESHING holds until onRefreshComplete resets it.
     */
    static final int PULL_TO_REFRESH = 0;
    static final int RELEASE_TO_REFRESH = 1;
    static final int REFRESHING = 2;

    protected T refreshableView;
    private TextView headerLabel;
    private TextView footerLabel;
    private int labelHeight;
    private int touchSlop;

    /**
     * mode is the set of allowed directions; currentMode is the one direction of the current or
     * last drag, and picks which label and which scroll sign apply.
     */
    private int mode = MODE_PULL_DOWN_TO_REFRESH;
    private int currentMode = MODE_PULL_DOWN_TO_REFRESH;
    private int state = PULL_TO_REFRESH;
    private boolean pullToRefreshEnabled = true;
    private boolean disableScrollingWhileRefreshing = true;
    private boolean isBeingDragged;
    /**
     * initialY anchors the pull offset that pullEvent computes; lastY is moved as the drag starts
     * and on each move, while lastX is only set on the down event.
     */
    private float initialY;
    private float lastY;
    private float lastX;

    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, for example 120 px at density 2.0; each label gets this height, so the
        // padding hides exactly one label at each end.
        labelHeight = (int) (60 * getResources().getDisplayMetrics().density);

        headerLabel = createLabel(context);
        addView(headerLabel, new LayoutParams(LayoutParams.MATCH_PARENT, labelHeight));
        // Runs from the base constructor, so a subclass's own field initialisers have not run yet
        // when createRefreshableView is called.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 gives the view all the space left between the two labels.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        footerLabel = createLabel(context);
        addView(footerLabel, new LayoutParams(LayoutParams.MATCH_PARENT, labelHeight));
        // Negative padding pushes the labels outside the visible area; a scroll of -labelHeight
        // shows the whole header, +labelHeight the whole footer.
        setPadding(0, -labelHeight, 0, -labelHeight);
        resetLabels();
    }

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final int getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public final void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    public final boolean isRefreshing() {
        return state == REFRESHING;
    }

    /** Shows the refreshing label and calls the listener, as if pulled and released. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** With doScroll false the refresh runs without pulling the label into sight. */
    public final void setRefreshing(boolean doScroll) {
        // A call while already refreshing does nothing, so the listener is not called twice.
        if (!isRefreshing()) {
            setRefreshingInternal(doScroll);
            callRefreshListener();
        }
    }

    /** Ends a refresh: the label goes back out of sight. */
    public void onRefreshComplete() {
        // Does nothing when state is already PULL_TO_REFRESH, so a call with no pull or refresh
        // under way leaves the scroll as it is.
        if (state != PULL_TO_REFRESH) {
            state = PULL_TO_REFRESH;
            resetLabels();
            scrollTo(0, 0);
        }
    }

    protected void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void setRefreshingInternal(boolean doScroll) {
        state = REFRESHING;
        // currentMode keeps the direction of the last drag, so a refresh started in code after a
        // pull-up drag uses the footer; before any drag it is the header.
        TextView label = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLabel : headerLabel;
        label.setText(getResources().getString(ResIds.string.pull_to_refresh_refreshing_label));
        if (doScroll) {
            // Negative y reveals the header above the content; positive y reveals the footer below
            // it.
            scrollTo(0, currentMode == MODE_PULL_UP_TO_REFRESH ? labelHeight : -labelHeight);
        }
    }

    private void resetLabels() {
        String pull = getResources().getString(ResIds.string.pull_to_refresh_pull_label);
        headerLabel.setText(pull);
        footerLabel.setText(pull);
    }

    private boolean isReadyForPull() {
        // Ready when any enabled direction has reached its end; with MODE_BOTH an empty list is
        // ready both ways.
        return ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown())
                || ((mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled) {
            return false;
        }
        // Returning true takes the gesture from the inner list, so it cannot scroll during a
        // refresh.
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        int action = event.getAction();
        // An ended gesture clears the drag flag so the next one starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once dragging, every later move goes straight to this layout's onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPull()) {
                lastY = initialY = event.getY();
                lastX = event.getX();
                isBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && isReadyForPull()) {
            float dy = event.getY() - lastY;
            float absDy = Math.abs(dy);
            // The move must exceed the touch slop and be more vertical than horizontal; with a
            // slop of 16, dy 20 against dx 25 starts no drag.
            if (absDy > touchSlop && absDy > Math.abs(event.getX() - lastX)) {
                // dy >= 1 means the finger moves down, which pulls the header; pulling down is
                // checked first when both directions could apply.
                if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && dy >= 1 && isReadyForPullDown()) {
                    lastY = event.getY();
                    isBeingDragged = true;
                    currentMode = MODE_PULL_DOWN_TO_REFRESH;
                } else if ((mode & MODE_PULL_UP_TO_REFRESH) != 0 && dy <= -1 && isReadyForPullUp()) {
                    lastY = event.getY();
                    isBeingDragged = true;
                    currentMode = MODE_PULL_UP_TO_REFRESH;
                }
            }
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled) {
            return false;
        }
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the whole gesture when at an edge, which is how a down event that no
                // child took is handled.
                if (isReadyForPull()) {
                    lastY = initialY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // A down that no child took comes here directly, so the drag may start here too.
                if (isBeingDragged || onInterceptTouchEvent(event)) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Released past the label height: pin the label in sight and refresh;
                    // otherwise scroll back to rest.
                    if (state == RELEASE_TO_REFRESH) {
                        setRefreshingInternal(true);
                        callRefreshListener();
                    } else {
                        scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** Moves the content by half the finger's travel and flips the label at full height. */
    private void pullEvent() {
        // Offset from the start point, halved and clamped to one sign: pulling down gives value <=
        // 0, pulling up value >= 0; for example initialY 100 and lastY 350 give min(-250, 0) / 2 =
        // -125.
        int value = currentMode == MODE_PULL_UP_TO_REFRESH
                ? Math.round(Math.max(initialY - lastY, 0) / FRICTION)
                : Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        scrollTo(0, value);
        // A value of 0, with the finger back at its start, leaves the state and label text
        // unchanged.
        if (value != 0) {
            TextView label = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLabel : headerLabel;
            // The label flips to the release text once the offset passes labelHeight, such as -125
            // against 120 px, and flips back once it returns to 120 or less.
            if (state == PULL_TO_REFRESH && labelHeight < Math.abs(value)) {
                state = RELEASE_TO_REFRESH;
                label.setText(getResources().getString(ResIds.string.pull_to_refresh_release_label));
            } else if (state == RELEASE_TO_REFRESH && labelHeight >= Math.abs(value)) {
                state = PULL_TO_REFRESH;
                label.setText(getResources().getString(ResIds.string.pull_to_refresh_pull_label));
            }
        }
    }
}
