/*
 * Lays out children added through addView(View) as a two-column grid: every second child starts a
 * new horizontal row with weight sum 2, and each child gets weight 1 so it fills half its row.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GridLinearLayout extends LinearLayout {
	
	private int childCount = 0;
	
	public GridLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void addView(View child) {
		if(childCount % 2 == 0){
			LinearLayout row = new LinearLayout(getContext());
			row.setWeightSum(2);
			super.addView(row);
		}
		// childCount / 2 is the row index, so the third child (count 2) goes into row 1;
		// removeAllViews resets the count, and the next child starts a fresh row.
		LinearLayout row = (LinearLayout)getChildAt(childCount / 2);
		row.addView(child);
		LayoutParams params = (LayoutParams) child.getLayoutParams();
		params.weight = 1;
		child.setLayoutParams(params);
		childCount ++;
	}
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		childCount = 0;
	}
}
