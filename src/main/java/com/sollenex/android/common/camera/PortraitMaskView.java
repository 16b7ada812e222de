/*
 * Overlay for the portrait capture type: it inflates the mask layout to fill itself and cycles a
 * tip label through three fixed messages. The first tip shows at once, then a runnable posted on
 * the inflated view changes the text every 3000 ms and reposts itself, wrapping to the start of
 * the list.
 */
package com.sollenex.android.common.camera;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.ArrayList;

public final class PortraitMaskView extends FrameLayout {

    ArrayList<String> tips = new ArrayList<>();
    /**
     * Index of the next tip to show; it starts at 0, so the first change shows the first tip
     * again.
     */
    int tipIndex = 0;

    public PortraitMaskView(@NonNull Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, then added with MATCH_PARENT in both directions so it fills
        // this view.
        View view = inflater.inflate(R.layout.camera_portrait_mask, null);
        addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        setLoopTip(view);
    }

    private void setLoopTip(View view) {
        final TextView textView = (TextView) view.findViewById(R.id.camera_mask_tip);
        tips.add("注意光线均匀，身份证无反光");
        tips.add("注意用纯色墙做背景");
        tips.add("避免衣服与背景色相同");

        textView.setText(tips.get(0));
        scheduleTipRotation(view, textView);
    }

    private void scheduleTipRotation(final View view, final TextView textView) {
        // Each run posts the next one, so the tips keep cycling while the view runs posted tasks;
        // the index wraps from 3 back to 0.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setText(tips.get(tipIndex));
                tipIndex++;
                if (tipIndex >= tips.size()) {
                    tipIndex = 0;
                }
                scheduleTipRotation(view, textView);
            }
        }, 3000);
    }

}
