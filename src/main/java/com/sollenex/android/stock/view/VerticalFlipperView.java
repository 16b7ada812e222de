/*
 * Rotates its child views vertically, one every 4000 ms, with in and out animations loaded from
 * resources. The context is stored before initAnimation runs because the animations are loaded
 * with it. setViewList appends views and starts or stops flipping based only on the size of the
 * list passed in.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.sollenex.android.R;

import java.util.List;

public class VerticalFlipperView extends ViewFlipper {

    private Context context;

    public VerticalFlipperView(Context context) {
        this(context, null);
    }

    public VerticalFlipperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must be assigned before initAnimation, which reads the field to load both
        // animations.
        this.context = context;
        initAnimation();
        this.setFlipInterval(4000);
    }

    // viewlist 需要循环滚动的 项
    public void setViewList(List<View> viewList) {
        // Adds to any views already present; earlier children are not removed.
        for(View v : viewList) {
            addView(v);
        }
        // The check uses this list's size, not the total child count, so a one-item list stops
        // flipping even when earlier children remain.
        if (viewList.size() > 1) {
            startFlipping();
        } else {
            stopFlipping();
        }
    }

    private void initAnimation() {
        this.clearAnimation();
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.vertical_flipper_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.vertical_flipper_out));
    }
}
