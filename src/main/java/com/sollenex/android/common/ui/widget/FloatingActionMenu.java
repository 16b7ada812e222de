/*
 * Builds a bar of tappable menu items: a one-pixel divider sits above a horizontal row, and each
 * item in the row is a rounded cell with an icon and a title, sized by layout weight. Colours come
 * from XML attributes or resource defaults, and the setters can change them before items are
 * added. Taps on ordinary items reach the OnMenuItemSelectedListener with the item's id. The id
 * 10000 is kept for the "more" item from addMoreItem, whose click opens a BottomMenu filled
 * through addSubItem; that menu's selections come back to the same listener through
 * MenuItemSelectedDelegate. addMoreItem must run before addSubItem, and reset clears both.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;

import java.util.ArrayList;

public class FloatingActionMenu extends LinearLayout {

	private static final int defaultBackgroundColorRes = ResIds.color.fam_default_background_color;
	private static final int defaultTextColorRes = ResIds.color.fam_default_text_color;
	private static final int defaultDividerColorRes = ResIds.color.fam_default_divider_color;
	
	// variables 
	private int backgroundColor;
	/**
	 * Public so it can be set directly; as with the setters, a change only reaches dividers and
	 * bottom menus created afterwards.
	 */
	public  int dividerColor;
	private int textColor;
	private int itemOrientation;
	private int itemLayoutRes = ResIds.layout.floating_action_menu_item;
	private int popLayoutRes;
	private ArrayList<String> items = new ArrayList<String>();
	
	// members
	public LinearLayout rowLayout;
	/**
	 * Null until addMoreItem runs, and null again after reset; while it is null, addSubItem drops
	 * its items.
	 */
	public BottomMenu clickListener;
	/**
	 * Package-visible so MenuItemSelectedDelegate can read it when a bottom-menu item is selected.
	 */
	OnMenuItemSelectedListener menuItemListener = null;
	

	public FloatingActionMenu(Context context) {
		this(context, null);
	}

	public FloatingActionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must load before initViews, because the top divider takes dividerColor when
		// it is created.
		loadAttributes(context, attrs);
		initViews();
	}

	public FloatingActionMenu(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs);
		initViews();
	}

	/**
	 * These colours are read only when later items or bottom menus are built; views that already
	 * exist keep their colours.
	 */
	public void setDefaultBackgroundColor(int color) {
		backgroundColor = color;
	}
	
	public void setDefaultTextColor(int color) {
		textColor = color;
	}
	
	public void setDividerColor(int color) {
		dividerColor = color;
	}
	
	/**
	 * 设置item的排版方向, 默认是{@link LinearLayout#HORIZONTAL}
	 * @param orientation {@link LinearLayout#HORIZONTAL} or {@link LinearLayout#VERTICAL}
	 */
	public void setItemOrientation(int orientation) {
		// Applies only to items added after this call; the field's initial 0 equals
		// LinearLayout.HORIZONTAL.
		this.itemOrientation = orientation;
	}
	
	private void loadAttributes(Context context, AttributeSet attrs) {
		// Each colour falls back to its resource default when the attribute is absent, and the
		// array is recycled once it has been read.
		TypedArray types = context.obtainStyledAttributes(attrs, ResIds.styleable.floating_action_menu, 0, 0);
		backgroundColor  = types.getColor(ResIds.styleable.floating_action_menu_background_color, getResources().getColor(defaultBackgroundColorRes));
		dividerColor	 = types.getColor(ResIds.styleable.floating_action_menu_divider_color, getResources().getColor(defaultDividerColorRes));
		textColor		 = types.getColor(ResIds.styleable.floating_action_menu_text_color, getResources().getColor(defaultTextColorRes));
		popLayoutRes	 = types.getResourceId(ResIds.styleable.floating_action_menu_pop_layout, 0);
		types.recycle();
	}
	
	private void initViews() {
		// The top divider is stacked above rowLayout, which holds every item and every item
		// divider.
		setOrientation(LinearLayout.VERTICAL);
		View divider = new View(getContext());
		divider.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		divider.setBackgroundColor(dividerColor);
		addView(divider);
		
		rowLayout = new LinearLayout(getContext());
		rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(rowLayout);
	}
	
	/**
	 * Removes every item and the "more" menu, so the items can be added again.
	 */
	public final void reset() {
		// Only the row's children go, so the top divider stays and new items can be added right
		// away.
		rowLayout.removeAllViews();
		clickListener = null;
	}

	/**
	 * Adds the item (id 10000) that opens a bottom menu of the items given to addSubItem; their
	 * selections reach this menu's listener.
	 */
	public final View addMoreItem(String title, int icon, @ColorRes int bgColor, @ColorRes int textColor) {
		// bgColor and textColor style only this item; the bottom menu takes the menu's default
		// colours instead.
		View item = addItem(10000, title, icon, bgColor, textColor);
		clickListener = new BottomMenu(getContext());
		clickListener.setBgColor(backgroundColor);
		clickListener.setTextColor(this.textColor);
		clickListener.dividerColor = dividerColor;
		clickListener.listener = new MenuItemSelectedDelegate(this);
		// Replaces the click listener that addItemWithWeight set, so tapping this item passes the
		// item view to BottomMenu.show instead of going to the item listener.
		item.setOnClickListener(new MenuClickDelegate(this));
		return item;
	}

	public final void addSubItem(int itemId, String title, int icon) {
		// The icon value becomes the third argument of BottomMenu.addItem; nothing happens unless
		// addMoreItem has run since the last reset.
		dispatchItemClick(itemId, title, icon);
	}

	/**
	 * Forwards the item to the bottom menu, if one is set.
	 */
	public final void dispatchItemClick(int itemId, String title, int level){
		if(clickListener != null){
			clickListener.addItem(itemId, title, level);
		}
	}
	
	public final View addItem(int itemId, String title, int icon, @ColorRes int bgColor, @ColorRes int textColor){
		// Weight 1 on every item splits the row evenly; for example, three items each get a third
		// of the width.
		return addItemWithWeight(itemId, title, icon, bgColor, textColor, 1);
	}
	
	public final View addItemWithWeight(int itemId, String title, int icon, int bgColor, int textColor, float weight){
		RelativeLayout menuItem = new RelativeLayout(getContext());
		// The id is stored as a tag so the shared click handler can read it back from the clicked
		// view.
		menuItem.setTag(ResIds.id.floating_action_tag_item_id, itemId);
		// -1 selects the menu's default background colour; any other value is treated as a colour
		// resource id and resolved here. Both branches draw a background with radius 25.
		if(bgColor != -1){
			BackgroundParams backgroundParams = new BackgroundParams();
			backgroundParams.color = getResources().getColor(bgColor);
			backgroundParams.radius = 25;
			ColorUtils.setBackgroundDrawable(menuItem, ViewBackgroundHelper.createDrawable(backgroundParams));
		}else{
			BackgroundParams backgroundParams = new BackgroundParams();
			backgroundParams.color = backgroundColor;
			backgroundParams.radius = 25;
			ColorUtils.setBackgroundDrawable(menuItem, ViewBackgroundHelper.createDrawable(backgroundParams));
		}
		int minHeight = getResources().getDimensionPixelOffset(ResIds.dimen.floating_action_menu_item_height);
		// Width 0 with a weight lets the row share out its width by weight; the height is the
		// fixed item dimension.
		menuItem.setLayoutParams(new LinearLayout.LayoutParams(0, minHeight, weight));
		menuItem.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(imageParams);
		// With -1 no image is set, but the empty view stays as the anchor the title is positioned
		// against.
		if(icon != -1){
			imageView.setImageResource(icon);
		}
		imageView.setId(ResIds.id.floating_action_image_view_id);
		menuItem.addView(imageView);
		
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(textParams);
		textView.setText(title);
		if(textColor != -1){
			textView.setTextColor(getResources().getColor(textColor));
		}else{
			textView.setTextColor(this.textColor);
		}
		
		// Vertical places the icon above the title with a 2 dp gap; horizontal places the title 3
		// dp to the right of the icon. Both are centred.
		if(itemOrientation == LinearLayout.VERTICAL){
			imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textParams.addRule(RelativeLayout.BELOW, imageView.getId());
			textParams.topMargin = (int) ScreenUtils.dipToPx(getContext(), 2);
			
			// 如果有图标使用11的字体, 否则用17
			if (icon > 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			}else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			
		}else{
			imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
			textParams.leftMargin = (int) ScreenUtils.dipToPx(getContext(), 3);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		menuItem.addView(textView);
		menuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads back the tag set above and skips 10000; for the more item this handler is
				// replaced anyway.
				int id = (Integer)v.getTag(ResIds.id.floating_action_tag_item_id);
				if(id != 10000 && menuItemListener != null){
					menuItemListener.onMenuItemSelected(v, id);
				}
			}
		});
		
		// A 1-pixel vertical divider goes before an item only when it has its own background and
		// the row is not empty. For example, A with -1 and then B and C with resources gives A, B,
		// divider, C? No: it gives A, divider, B, divider, C. Dividers carry no weight, so the
		// items share the rest of the width.
		if(bgColor != -1 && rowLayout.getChildCount() > 0){
			View divider = new View(getContext());
			divider.setLayoutParams(new ViewGroup.LayoutParams(1, LayoutParams.MATCH_PARENT));
			divider.setBackgroundColor(dividerColor);
			rowLayout.addView(divider);
		}
		rowLayout.addView(menuItem);
		return menuItem;
	}
	
	public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener){
		menuItemListener = listener;
	}
	
	/**
	 * Receives the clicked view and its id, both from items in the row and, through
	 * MenuItemSelectedDelegate, from the bottom menu.
	 */
	public interface OnMenuItemSelectedListener{
		/**
		 * Not called for the item id 10000.
		 * @param itemId
		 */
		boolean onMenuItemSelected(View view, int itemId);
	}

}
