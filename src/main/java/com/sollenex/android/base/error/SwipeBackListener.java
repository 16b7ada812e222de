/*
 * Gesture listener that turns a fast, mostly horizontal left-to-right fling into a back action for
 * its activity. The minimum distance and speed come from dimension resources read once at
 * construction, and every other gesture callback returns false or does nothing. BaseActivity feeds
 * it events from dispatchTouchEvent.
 */
package com.sollenex.android.base.error;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sollenex.android.base.AppResources;
import com.sollenex.android.foundation.log.AppLogger;

/**
 * 滑动返回处理
 */
public final class SwipeBackListener implements GestureDetector.OnGestureListener {
    /**
     * The activity passed in, whose back action is triggered and whose display width is measured.
     */
    private Activity mActivity;

    public SwipeBackListener(Activity activity) {
        this.mActivity = activity;

        // 最小移动距离
        mMinDistance = mActivity.getResources().getDimensionPixelSize(AppResources.DimenRes.swipe_back_min_distance);
        // 最小移动速度
        mMinVelocity = mActivity.getResources().getDimensionPixelSize(AppResources.DimenRes.swipe_back_threshold_velocity);
    }

    /**
     * Minimum horizontal travel in pixels, read from swipe_back_min_distance.
     */
    private int mMinDistance;
    /**
     * Minimum horizontal fling speed, read from swipe_back_threshold_velocity.
     */
    private int mMinVelocity;

    @Override
    public final boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {

    }

    @Override
    public final boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            // All checks must hold: rightward movement, travel above mMinDistance, over 20% of
            // screen width, a vertical-to-horizontal ratio under 0.5, and horizontal speed above
            // mMinVelocity. For example, on a 1080-pixel-wide screen a fling from x 100 to x 400
            // travels 300 pixels, which is about 0.28 of the width, and a drop of 100 pixels gives
            // a ratio of about 0.33, so it passes if the distance and speed limits allow.
            if ((me1.getX() < me2.getX()) && ((me2.getX() - me1.getX()) > mMinDistance)
                    && (me2.getX() - me1.getX()) / width > 0.2
                    && (Math.abs((me2.getY() - me1.getY()) / (me2.getX() - me1.getX())) < 0.5)
                    && (Math.abs(velocityX) > mMinVelocity)) {
                // A BaseActivity is sent through swipeBack so that its overrides apply; other
                // activities get a plain onBackPressed.
                if (mActivity instanceof BaseActivity) {
                    ((BaseActivity)mActivity).swipeBack();
                } else {
                    // 返回
                    mActivity.onBackPressed();
                }
                return true;
            }

        } catch (Exception e) {
            // Any exception during the check is logged, and the fling is then reported as not
            // handled.
            AppLogger.logError("SwipeBackListener", "", e);
        }

        return false;
    }

    /**
     * Implemented by BaseActivity, which maps swipeBack to onBackPressed.
     */
    public interface SwipeBackCallback {
        void swipeBack();
    }
}
