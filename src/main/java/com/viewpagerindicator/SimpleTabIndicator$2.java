package com.viewpagerindicator;

import android.view.View;

final class SimpleTabIndicator$2 implements Runnable {
	
	final SimpleTabIndicator indicator;
	final View view;
	
	SimpleTabIndicator$2(SimpleTabIndicator indicator,View view) {
		this.indicator = indicator;
		this.view = view;
	}

	@Override
	public final void run() {
		// Example: a tab at left 600, 200 wide, in a 400 wide indicator scrolls to 600 - 100 =
		// 500.
		final int scrollPos =  view.getLeft() - ((indicator.getWidth() - view.getWidth()) / 2);
		indicator.smoothScrollTo(scrollPos, 0);
		indicator.scrollRunnable = null;
	}
	
}
