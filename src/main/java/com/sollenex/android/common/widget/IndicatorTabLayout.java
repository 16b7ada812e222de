/*
 * Holds one selected index and mirrors it onto the children's selected state, which
 * IndicatorTabView reads when it draws its bar. Each child added gets a click listener that calls
 * selectTab with the child's index at the moment of the click. selectTab then finds the
 * IndicatorTabView inside that child and passes its text to the listener.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollenex.android.common.ui.ResIds;

/**
 * A row of tabs: each child holds an IndicatorTabView (id widget_indicator_tab_view). Tapping a
 * tab or selectTab selects it and reports its label; setCurrentTab selects without reporting.
 */
public class IndicatorTabLayout extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabChanged(String text);
    }

    private OnTabChangeListener listener;
    /**
     * -1 means no tab is selected until setCurrentTab or selectTab runs.
     */
    private int currentItem = -1;

    public IndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * ViewGroup's other addView overloads, inflation included, all end up here, so every child
     * gets the click listener; any click listener the child already had is replaced.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(indexOfChild(v));
            }
        });
    }

    public void setCurrentTab(int index) {
        currentItem = index;
        // An out-of-range index such as -1 is still stored, and it leaves every child unselected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public void selectTab(int index) {
        setCurrentTab(index);
        // The range check keeps getChildAt from being used with a bad index; in that case the
        // listener is not called.
        View tab = index < 0 || index >= getChildCount() ? null
                : getChildAt(index).findViewById(ResIds.id.widget_indicator_tab_view);
        if (listener != null && tab instanceof IndicatorTabView) {
            listener.onTabChanged(((IndicatorTabView) tab).getText().toString());
        }
    }
}
