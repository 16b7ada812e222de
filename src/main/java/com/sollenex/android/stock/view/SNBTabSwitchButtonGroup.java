/*
 * Builds a horizontal row of buttons from titles read from the layout attribute or passed to
 * setTitles. The first, middle and last buttons get different theme backgrounds. A click or a call
 * to select marks that index selected, clears the others, tells the listener the button's text and
 * index, and records currentPosition. Each non-empty setTitles selects index 0 again.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollenex.android.R;

/**
 * 标签切换按钮组
 */

public class SNBTabSwitchButtonGroup extends LinearLayout implements View.OnClickListener {

    private CharSequence[] titles;
    private Drawable leftBg;
    private Drawable midBg;
    private Drawable rightBg;
    /**
     * The index last accepted by select, starting at 0.
     */
    private int currentPosition = 0;
    private OnSwitchButtonClickListener onSwitchButtonClickListener;

    /**
     * Titles come from the first attribute of the styleable, and backgrounds from theme
     * attributes. Both arrays are recycled once read. No listener exists yet, so the initial
     * select(0) notifies nobody.
     */
    public SNBTabSwitchButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.SNBTabSwitchButtonGroup, 0, 0);
        titles = array.getTextArray(0);
        array.recycle();
        TypedArray imageArray = context.obtainStyledAttributes(
                new int[]{R.attr.attr_swb_left_bg, R.attr.attr_swb_mid_bg,
                        R.attr.attr_swb_right_bg});
        leftBg = imageArray.getDrawable(0);
        midBg = imageArray.getDrawable(1);
        rightBg = imageArray.getDrawable(2);
        imageArray.recycle();
        setTitles(titles);
    }

    public void setTitles(CharSequence[] titles) {
        // Null or empty titles leave the existing buttons and titles as they are.
        if (titles != null && titles.length != 0) {
            this.titles = titles;
            // New titles replace the buttons of the old ones.
            removeAllViews();
            setWeightSum(this.titles.length);
            for (int i = 0; i < this.titles.length; ++i) {
                Button btn = (Button) LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.widget_switch_button_item, this, false);
                addView(btn);
                // A single title takes the first branch and gets the left background; two titles
                // get left and right with no middle.
                if (i == 0) {
                    btn.setBackgroundDrawable(leftBg);
                } else if (i == this.titles.length - 1) {
                    btn.setBackgroundDrawable(rightBg);
                } else {
                    btn.setBackgroundDrawable(midBg);
                }
                // The tag holds the button's index, which onClick reads back to select it.
                btn.setTag(i);
                btn.setText(titles[i]);
                btn.setOnClickListener(this);
            }
            select(0);
        }
    }

    /**
     * 选中某个按钮
     */
    public void select(int position) {
        int childCount = getChildCount();
        // A position past the last child is ignored. A negative one deselects every button and
        // stores the negative index.
        if (position <= childCount - 1) {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (position == i) {
                    view.setSelected(true);
                    // The listener fires even when the already selected button is chosen again.
                    if (onSwitchButtonClickListener != null)
                        onSwitchButtonClickListener.onSwitchButtonClick(((Button) view).getText().toString(),
                                position);
                } else {
                    view.setSelected(false);
                }
            }
            currentPosition = position;
        }
    }

    /**
     * 获取按钮索引.
     */
    public int getCurrnetItem() {
        return currentPosition;
    }

    @Override
    public void onClick(View v) {
        select((Integer) v.getTag());
    }

    public void setOnSwitchButtonClickListener(OnSwitchButtonClickListener onListener) {
        onSwitchButtonClickListener = onListener;
    }

    public interface OnSwitchButtonClickListener {
        public void onSwitchButtonClick(String title, int index);
    }
}
