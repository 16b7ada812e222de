/*
 * Image button that turns a held press into repeated callbacks: 200 ms after the touch goes down
 * the listener's onLongPress fires, then again every longPressEventCallGap ms while the gap is
 * non-zero. Lifting or cancelling the touch removes both pending tasks and reports onLongPressEnd;
 * detaching from the window removes them without that report.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class LongPressImageButton extends ImageButton {

    public interface OnLongPressListener {
        public void onLongPress(View v);
        public void onLongPressEnd();
    }

    private boolean longPressTriggered = false;
    private InitialPressRunnable initialPressRunnable =
            new InitialPressRunnable();
    private RepeatPressRunnable repeatRunnable = new RepeatPressRunnable();
    private OnLongPressListener longPressListener;
    /**
     * Zero means a hold yields exactly one onLongPress call, since neither runnable reposts.
     */
    private long longPressEventCallGap = 0;

    public LongPressImageButton(final Context context) {
        this(context, null);
    }

    public LongPressImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A release before 200 ms removes this task, so a quick tap never reaches the
                // listener's onLongPress.
                postDelayed(initialPressRunnable, 200);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopLongPress();
                if (this.longPressListener != null) {
                    // Called on every release or cancel, whether or not a long press fired.
                    this.longPressListener.onLongPressEnd();
                }
                break;
            default:
                break;
        }
        // Handing the event on to ImageButton keeps its normal pressed state and click handling.
        return super.onTouchEvent(event);
    }

    /**
     * Fires once per press, then starts the repeat chain.
     */
    private final class InitialPressRunnable implements Runnable {
        public final void run() {
            longPressTriggered = true;
            if (LongPressImageButton.this.longPressListener != null) {
                LongPressImageButton.this.longPressListener
                        .onLongPress(LongPressImageButton.this);
            }
            if (longPressEventCallGap != 0) {
                postDelayed(repeatRunnable, longPressEventCallGap);
            }
        }
    }

    /**
     * Reposts itself, forming a loop that only stopLongPress breaks.
     */
    private final class RepeatPressRunnable implements Runnable {

        public final void run() {
            if (LongPressImageButton.this.longPressListener != null) {
                LongPressImageButton.this.longPressListener
                        .onLongPress(LongPressImageButton.this);
            }
            if (longPressEventCallGap != 0) {
                postDelayed(repeatRunnable, longPressEventCallGap);
            }
        }
    }

    public void setOnLongPressListener(OnLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    /**
     * Set the gap in ms between two onLongPress events.
     */
    public void setLongPressEventCallGap(long gap) {
        this.longPressEventCallGap = gap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops queued tasks so no callbacks run after the button leaves the window.
        stopLongPress();
    }

    private void stopLongPress() {
        removeCallbacks(initialPressRunnable);
        removeCallbacks(repeatRunnable);
    }
}
