/*
 * A horizontally scrolling row of text tabs, built from a string array. setTitles sizes each tab
 * to the screen width divided by the title count, then rebuilds one TabView per title inside an
 * inner LinearLayout. Selecting a tab, by click, index or title, marks that child selected and
 * posts a ScrollToTab runnable that centers it, optionally reporting to the OnTabClickListener.
 * Measure and layout passes call selectTab again without notifying, so the selected tab stays
 * centered after size changes. The single pending scroll runnable is shared state: it is cancelled
 * before being replaced, removed on detach and posted again on attach.
 */
package com.viewpagerindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class SimpleTabIndicator extends HorizontalScrollView {
	/**
	 * Stands in for null entries in titles, so setText always gets a value.
	 */
	private static final CharSequence emptyText = "";

	public interface OnTabClickListener {

		/**
		 *
		 * @param tab
		 *          内容
		 * @param position
		 *          索引
		 * @param reselected
		 *          是否二次点击
		 */
		public void onTabClick(SimpleTabIndicator indicator, String tab, int position, boolean reselected);
	}
	
	/**
	 * Reads the outer fields tabBackgroundRes, tabTextColorRes and notifyPosition only when
	 * constructed, so changes to them show only after the next rebuildTabs.
	 */
	@SuppressLint("ResourceAsColor")
	private final class TabView extends FrameLayout{
		private View notifyView;
		TextView titleView;
		/**
		 * Index into titles; the click listener uses it to map a clicked view back to its title.
		 */
		int position;
		@SuppressLint("ResourceAsColor")
		public TabView(Context context,int position) {
			super(context);
			this.position = position;
			LayoutInflater.from(context).inflate(R.layout.vpi_item_simple_tab_indicator, this,true);
			titleView = (TextView) findViewById(R.id.text);
			notifyView = findViewById(R.id.notify);
			// Zero means the attribute was not given, so the inflated layout's own background and
			// color are kept.
			if(tabBackgroundRes!=0){
				titleView.setBackgroundResource(tabBackgroundRes);
			}
			if(tabTextColorRes!=0){
				titleView.setTextColor(context.getResources().getColor(tabTextColorRes));
			}
			// With the default notifyPosition of -1 no tab matches, so every marker is hidden;
			// INVISIBLE still reserves its space.
			if(position==notifyPosition){
				notifyView.setVisibility(View.VISIBLE);
			}else{
				notifyView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private final LinearLayout container;
	private String[] titles;
	private OnTabClickListener tabClickListener;

	private boolean selectEnabled = true;
	/**
	 * Stays WRAP_CONTENT until setTitles with a non-empty array replaces it with a pixel width.
	 */
	private int tabWidth = LayoutParams.WRAP_CONTENT;

	private int tabBackgroundRes = 0;
	private int tabTextColorRes = 0;

	/**
	 * 正在选中的tab
	 */
	private int currentItem = -1;

	public SimpleTabIndicator(Context context) {
		this(context, null);
	}

	public SimpleTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);

		// The TypedArray is recycled at the end of the constructor, after every attribute has been
		// read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, 0, 0);
		textHorizontalMargin = a.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);

		container = new LinearLayout(context);
		
		tabBackgroundRes = a.getResourceId(R.styleable.TabPageIndicator_tab_background, 0);
		tabTextColorRes = a.getResourceId(R.styleable.TabPageIndicator_tab_text_color, 0);
		
		addView(container, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		a.recycle();
	}

	public void setOnTabClickListener(OnTabClickListener tabListener) {
		this.tabClickListener = tabListener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int oldWidth = getMeasuredWidth();
		// An EXACTLY width spec turns on fillViewport, so the container stretches to at least the
		// view's fixed width.
		final boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int newWidth = getMeasuredWidth();

		// After a width change, the selection is centered again without notifying the listener.
		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrollable) size.
			selectTab(selectedIndex, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// -1 means nothing has been selected yet, so there is nothing to keep centered.
		if (currentItem != -1) {
			selectTab(currentItem, false);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A non-null scrollRunnable is a scroll that has not run yet, because run clears the
		// field; detach removed it, so attach posts it again.
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
		if (this.titles != null) {
			// An empty array skips the width calculation, which would throw, but still clears the
			// old tabs; a null array leaves them in place.
			if (this.titles.length > 0) {
				// For example, a 1080px screen with 4 titles gives tabs 270px wide.
				setTabCountInOneScreen(this.titles.length);
			}
			rebuildTabs();
		}
	}

	/**
	 * 根据标题重新创建所有tab
	 */
	private void rebuildTabs() {
		container.removeAllViews();
		if (null == titles || titles.length == 0) {
			return;
		}
		final int c = titles.length;
		CharSequence title;
		TabView tabView;
		for (int i = 0; i < c; i++) {
			title = titles[i];
			if (title == null) {
				title = emptyText;
			}
			tabView = new TabView(getContext(), i);
			tabView.setFocusable(true);
			tabView.setOnClickListener(itemClickListener);
			tabView.titleView.setText(title);
			container.addView(tabView);
			// addView without params gives the child default LinearLayout params, which are then
			// reused with the computed width.
			final ViewGroup.LayoutParams lp = tabView.getLayoutParams();
			int tw = tabWidth;

			lp.width = tw;
			lp.height = LayoutParams.MATCH_PARENT;
			tabView.setLayoutParams(lp);
		}
		// Shrinking the title list clamps stale indices; for example, index 5 with 3 titles
		// becomes 2.
		if (selectedIndex >= c) {
			selectedIndex = c - 1;
		}
		if (currentItem >= c) {
			currentItem = c - 1;
		}
		requestLayout();
	}

	/**
	 * 当前选中的tab
	 */
	private int selectedIndex;

	/**
	 * 设置选中的tab
	 *
	 * @param item
	 * @param immediate
	 *          是否通知监听器
	 */
	public final void selectTab(final int item, final boolean immediate) {
		// Only the child at item is marked selected; an out-of-range item leaves none selected and
		// posts no scroll.
		selectedIndex = item;
		final int count = container.getChildCount();
		View child = null;
		for (int i = 0; i < count; i++) {
			child = container.getChildAt(i);
			child.setSelected(i == item);
			if (i == item) {
				final View sel = container.getChildAt(item);
				// At most one scroll is pending; an older one is cancelled so tabs don't fight
				// over the scroll position.
				if (scrollRunnable != null) {
					removeCallbacks(scrollRunnable);
				}
				// 将选中的tab滚动到中间
				scrollRunnable = new ScrollToTab(this, sel);
				post(scrollRunnable);
			}
		}
		// reselected is computed before currentItem is updated, so it is true only when the same
		// tab is chosen again.
		if (immediate) {
			if (tabClickListener != null) {
				tabClickListener.onTabClick(this, titles[item], item, currentItem == item);
			}
		}
		currentItem = item;
	}

	/**
	 * Package-private so ScrollToTab can clear it after running.
	 */
	Runnable scrollRunnable;

	public int getCurrentItem() {
		return currentItem;
	}

	public final void selectTabByTitle(String title) {
		if (null == titles || titles.length == 0) {
			return;
		}
		// Matching uses equals; an unknown title selects the first tab and notifies the listener.
		int idx = Arrays.asList(titles).indexOf(title);
		selectTab(idx < 0 ? 0 : idx, true);
	}

	public void setTabWidth(final int width) {
		this.tabWidth = width;
		rebuildTabs();
	}

	public void setTabCountInOneScreen(final int count) {
		if (null == titles || titles.length == 0) {
			throw new RuntimeException("must set count after set titles");
		}

		final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth;
		final Display disp = wm.getDefaultDisplay();
		// Display.getSize exists from API 13; older devices use getWidth.
		if (Build.VERSION.SDK_INT >= 13) {
			final Point p = new Point();
			disp.getSize(p);
			screenWidth = p.x;
		} else {
			screenWidth = disp.getWidth();
		}
		// 如果tab总数没有铺满一屏，则取总数为一屏的tab数量值
		int tc = titles.length >= count ? count : titles.length;
		// The divisor is the smaller of count and the title count; 6 titles with count 4 on 1080px
		// gives 270px tabs, so 4 fit and the rest scroll.
		int tw = screenWidth / tc;// 取总数除得宽度
		setTabWidth(tw);
	}

	private int textHorizontalMargin;

	public void setSelectEnable(boolean selectEnable) {
		this.selectEnabled = selectEnable;
	}

	private final OnClickListener itemClickListener = new OnClickListener() {
		public void onClick(View v) {
			// When disabled, clicks are ignored entirely, with no selection and no callback.
			if (selectEnabled) {
				int index = ((TabView) v).position;
				if (tabClickListener != null) {
					// The listener is called first, with reselected, and selectTab is then called
					// with false so the listener is not called twice.
					tabClickListener.onTabClick(SimpleTabIndicator.this, titles[index], index, currentItem == index);
				}
				selectTab(index, false);
				currentItem = index;
			}
		}
	};

	private int notifyPosition = -1;

	static final class ScrollToTab implements Runnable {

		final SimpleTabIndicator indicator;
		final View view;

		ScrollToTab(SimpleTabIndicator indicator,View view) {
			this.indicator = indicator;
			this.view = view;
		}

		@Override
		public final void run() {
			// Puts the tab's center at the view's center; a 1080px view and a 270px tab at left
			// 810 give 810 - 405 = 405.
			final int scrollPos =  view.getLeft() - ((indicator.getWidth() - view.getWidth()) / 2);
			indicator.smoothScrollTo(scrollPos, 0);
			indicator.scrollRunnable = null;
		}

	}
}
