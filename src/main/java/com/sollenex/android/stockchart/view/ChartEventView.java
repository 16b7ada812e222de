/*
 * Turns raw touches into gestures with a small state machine held in mode. A touch starts DOWN and
 * schedules longPress, which switches to PRESS after the long-press timeout. A move past touchSlop
 * that is mostly horizontal becomes DRAG, and a second finger becomes SCALE. Each state reports to
 * its own listener, and PRESS, DRAG and SCALE stop the parent from intercepting further touches.
 * With autoHide, a press outlives the lifted finger until message 1001 arrives or a new touch
 * takes it over.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.sollenex.android.stockchart.gesture.DragListener;
import com.sollenex.android.stockchart.gesture.PressListener;
import com.sollenex.android.stockchart.util.ChartLayout;

/**
 * Transparent layer over the charts that turns touches into a tap, a long press (with moves while
 * held), a one-finger drag or a two-finger scale.
 */
public class ChartEventView extends View {

    public interface EventClickListener {
        void onEventClick(float y);
    }

    /**
     * Values of mode. NONE means no gesture. DOWN means a finger is down but not yet classified.
     * The other three name the gesture in progress.
     */
    private static final int NONE = 0, DOWN = 1, PRESS = 2, DRAG = 3, SCALE = 4;

    public LinearLayout typeContainer;
    /**
     * The big chart keeps the crosshair for 3 s after the finger lifts (message 1001 ends it); the
     * small chart ends the press at once.
     */
    public boolean autoHide = false;

    private EventClickListener clickListener;
    private DragListener dragListener;
    private PressListener pressListener;
    private ChartLayout.Listener scaleListener;

    /**
     * Distance in pixels a finger may wander before a DOWN stops counting as a tap or long press;
     * it is checked on each axis separately.
     */
    private final int touchSlop;
    private int mode = NONE;
    /**
     * Where the current gesture began; longPress and the drag start report this point rather than
     * the latest one.
     */
    private float downX;
    private float downY;
    /**
     * x of the crosshair: the down point when the press starts, then each pressed move.
     */
    private float pressedX;
    /**
     * Finger distance at the previous scale event, so every move reports only the change since the
     * last one.
     */
    private float lastSpan;

    /**
     * Runs on the main looper; message 1001 is the delayed end of an auto-hidden press and is
     * removed by reset and by each new touch.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                endPress();
            }
        }
    };

    /**
     * Fires only if nothing cancelled it first: a move past slop, a second finger, a lift or reset
     * all remove it. It then turns the waiting DOWN into a press at the original touch point.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            mode = PRESS;
            pressedX = downX;
            holdTouches();
            if (pressListener != null) {
                pressListener.onPressStart(downX, downY);
            }
        }
    };

    public ChartEventView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setType(String type) {
        // Only the exact string "big" enables autoHide; any other value, null included, disables
        // it.
        autoHide = "big".equals(type);
    }

    public void setOnEventViewClickListener(EventClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnDragEventListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setOnPressListener(PressListener listener) {
        this.pressListener = listener;
    }

    public void setOnScaleListener(ChartLayout.Listener listener) {
        this.scaleListener = listener;
    }

    public float getPressedX() {
        return pressedX;
    }

    /**
     * Drops any gesture in progress without reporting it.
     */
    public void reset() {
        // Both pending callbacks must go: a queued longPress would later flip mode back to PRESS,
        // and a queued 1001 would end a gesture that has not started yet.
        removeCallbacks(longPress);
        handler.removeMessages(1001);
        mode = NONE;
    }

    private void endPress() {
        mode = NONE;
        if (pressListener != null) {
            pressListener.onPressEnd();
        }
    }

    /**
     * Distance between pointers 0 and 1, so callers need at least two pointers; for fingers at
     * (0,0) and (30,40) it is 50.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending auto-hide so a crosshair still on screen is not hidden while
                // this touch uses it.
                handler.removeMessages(1001);
                if (mode == PRESS) {
                    // A crosshair still shown moves to the new touch.
                    onPressMove(x, y);
                } else {
                    mode = DOWN;
                    downX = x;
                    downY = y;
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                // DOWN must return true or the view would get none of the following events.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a press is ignored. Otherwise it cancels the pending long
                // press and closes any drag first, so the drag listener sees an end before scaling
                // starts.
                if (event.getPointerCount() == 2 && mode != PRESS) {
                    removeCallbacks(longPress);
                    if (mode == DRAG && dragListener != null) {
                        dragListener.onDragEventEnd(x, y);
                    }
                    mode = SCALE;
                    lastSpan = span(event);
                    holdTouches();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == SCALE && event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (lastSpan > 0 && scaleListener != null) {
                        // Reports the relative change in finger distance: spreading from 100 to
                        // 120 gives 0.2, pinching from 100 to 80 gives -0.2. Checking lastSpan > 0
                        // avoids dividing by zero when the two fingers started at one spot.
                        scaleListener.onWidthChanged(span / lastSpan - 1);
                    }
                    lastSpan = span;
                } else if (mode == PRESS) {
                    onPressMove(x, y);
                } else if (mode == DOWN && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    removeCallbacks(longPress);
                    // A mostly vertical move is left to the scrolling parent.
                    mode = Math.abs(x - downX) >= Math.abs(y - downY) ? DRAG : NONE;
                    if (mode == DRAG) {
                        holdTouches();
                    }
                    if (mode == DRAG && dragListener != null) {
                        // Start is reported at the down point and then at the current point, so
                        // the distance covered before slop was exceeded is not lost.
                        dragListener.onDragEventStart(downX, downY);
                        dragListener.onDragEvent(x, y);
                    }
                } else if (mode == DRAG && dragListener != null) {
                    dragListener.onDragEvent(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // CANCEL ends each gesture the same way as UP, except that only a real lift counts
                // as a tap.
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (mode == DOWN) {
                    mode = NONE;
                    if (up && clickListener != null) {
                        clickListener.onEventClick(y);
                    }
                } else if (mode == PRESS) {
                    if (pressListener != null) {
                        pressListener.onPressUp(x, y);
                    }
                    if (autoHide) {
                        // mode stays PRESS during the 3 s wait, so a touch in that time moves the
                        // crosshair instead of starting a new gesture.
                        handler.sendEmptyMessageDelayed(1001, 3000);
                    } else {
                        endPress();
                    }
                } else if (mode == DRAG) {
                    mode = NONE;
                    if (dragListener != null) {
                        dragListener.onDragEventEnd(x, y);
                    }
                } else if (mode == SCALE) {
                    mode = NONE;
                    if (scaleListener != null) {
                        scaleListener.onReset();
                    }
                }
                return true;
            // Other actions, such as one of two fingers lifting, are consumed without changing
            // mode, so a scale stays active until the last finger goes up.
            default:
                return true;
        }
    }

    private void holdTouches() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onPressMove(float x, float y) {
        pressedX = x;
        if (pressListener != null) {
            pressListener.onPress(x, y);
        }
    }
}
