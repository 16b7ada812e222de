/*
 * A ViewPager whose swipe paging can be switched off. While it is off, the pager neither
 * intercepts nor handles touches, so they stay with its children. Any exception from the pager's
 * own touch handling is caught and reported as not handled.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description: A ViewPager can enable or disable swipe scrolling.
 */
public class SwitchSwipeEnableViewPager extends ViewPager {
	private boolean swipeEnabled = true;
	public SwitchSwipeEnableViewPager(Context context) {
		super(context);
	}

	public SwitchSwipeEnableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return swipeEnabled && super.onInterceptTouchEvent(event);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return swipeEnabled && super.onTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Takes effect from the next touch event.
	 */
	public   void setSwipeEnable(boolean swipeEnable){
		this.swipeEnabled = swipeEnable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
