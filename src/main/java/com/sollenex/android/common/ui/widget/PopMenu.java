/*
 * Builds a popup menu from a list of PopMenuItem entries and shows it as a drop-down below an
 * anchor view. The constructor inflates the popup layout once and fills its item container with
 * one view per item, with thin divider lines between them. It also marks the first
 * default-selected item. showAt wraps that same container in a new PopupWindow, dims the activity
 * window and points the arrow toward the anchor's side of the screen. Tapping an item runs
 * selectItem, which changes the selected state only when selection is enabled, passes the item's
 * tag to the click listener and then closes the popup; the popup's dismiss listener undoes the
 * dimming.
 */
package com.sollenex.android.common.ui.widget;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.display.ScreenUtils;

import java.util.ArrayList;

/**
 * 弹出菜单
 */
public final class PopMenu {
    private FrameLayout      popupContainer = null;
    private LinearLayout     menuContainer = null;
    /**
     * Null until the first showAt; each showAt replaces it with a new window around the same
     * popupContainer, so dismiss and the item click handler act on the latest one.
     */
    PopupWindow      popupWindow = null;
    Activity         activity = null;
    private View             arrowView = null;
    /**
     * First view whose item has defaultSelected set; restoreDefaultSelection returns the selection
     * to it.
     */
    private View             defaultSelectedView = null;
    /**
     * Currently selected item view, kept so its selected state can be cleared when another item is
     * chosen.
     */
    private View             selectedView = null;
    /**
     * When false, taps still reach the listener but no item's selected state changes; the default
     * selection is still applied by the constructor.
     */
    public boolean          selectable;
    private ItemViewProvider itemViewProvider = null;
    public OnPopMenuItemClickListener menuItemListener = null;
    private ArrayList<PopMenuItem> items = null;

    /**
     * Shared by every item view; a tap can only arrive while the popup is showing, so popupWindow
     * is set by then.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectItem(v);

            // 隐藏菜单
            PopMenu.this.popupWindow.dismiss();
        }
    };

    public PopMenu(Activity activity, ArrayList<PopMenuItem> items){
        this.items = items;
        this.activity = activity;
        selectable = false;  // 默认不能选中
        init();
        // Runs after init so the default item built by rebuildMenu is marked selected; with an
        // empty list both do nothing.
        restoreDefaultSelection();
    }

    /**
     * The byte only tells this overload apart; it builds the same menu.
     */
    public PopMenu(Activity activity, ArrayList<PopMenuItem> items, byte unused) {
        this(activity, items);
    }

    private void init() {
        // With an empty list nothing is inflated, so popupContainer and menuContainer stay null:
        // showAt then returns at once and setItemViewProvider skips rebuilding.
        if(!items.isEmpty()) {
            popupContainer = (FrameLayout) LayoutInflater.from(activity).inflate(ResIds.layout.widget_order_select_menu, null);
            arrowView = popupContainer.findViewById(ResIds.id.pop_menu_arrow);
            menuContainer = (LinearLayout) popupContainer.findViewById(ResIds.id.pop_menu_container);
            rebuildMenu();
        }
    }

    public void enableSelection() {
        selectable = true;
    }

    public void setMenuItemListener(OnPopMenuItemClickListener listener){
        this.menuItemListener = listener;
    }

    public void setItemViewProvider(ItemViewProvider provider) {
        this.itemViewProvider = provider;
        // Rebuilding drops every item view and the old selection, so the default selection must be
        // applied again to the new views.
        if(menuContainer != null) {
            rebuildMenu();
            restoreDefaultSelection();
        }
    }

    private void rebuildMenu() {
        menuContainer.removeAllViews();
        defaultSelectedView = null;
        selectedView = null;
        for(PopMenuItem item : items) {
            View view = null;

            if(itemViewProvider == null) {
                BackgroundParams params = new BackgroundParams();
                params.textColor = item.styleId;
                params.textSelectedColor = item.textSize;
                params.textDisabledColor = item.textColor;
                XmlCustomTextView textView = new XmlCustomTextView(activity, params);
                view = textView;
                // Padding is given in pixels while the text size below is in dp, so the padding
                // does not scale with screen density.
                textView.setPadding(90, 24, 90, 24);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setText(item.text);
            } else {
                view = itemViewProvider.createItemView(item);
            }

            // A null view from the provider ends the loop, so that item and every later one are
            // left out; the divider already added after the previous item stays.
            if(view == null) break;

            view.setOnClickListener(itemClickListener);
            // selectItem and selectItemByTag read this tag back as a String; divider views get no
            // tag.
            view.setTag(item.tag);

            // Only the first default-selected item counts; later ones are ignored.
            if(item.defaultSelected && defaultSelectedView == null) {
                defaultSelectedView = view;
            }

            menuContainer.addView(view);

            if(items.indexOf(item)==items.size() - 1){
                //最后一个menuitem之后不加分割线
                break;
            }
            //加分割线
            TextView textView = new TextView(this.activity);
            // Each divider is a 1-pixel-high full-width view inset 36 pixels on each side,
            // coloured from the theme's line attribute.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = 36;
            lp.rightMargin = 36;
            textView.setLayoutParams(lp);
            textView.setBackgroundColor(ScreenUtils.getThemeColor(ResIds.attr.attr_bg_line,this.activity));
            menuContainer.addView(textView);
        }
    }

    public void showAt(final View anchor, int gravity)
    {
        if(this.popupContainer == null) return; // no views, no menu
        // Calling showAt while the menu is up does nothing, and the anchor is not marked selected
        // again.
        if(this.popupWindow != null && this.popupWindow.isShowing()) return;

        anchor.setSelected(true);
        // A fresh window is made on every show but reuses popupContainer; the last argument makes
        // the window focusable.
        this.popupWindow = new PopupWindow(popupContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background together with outside touchable lets a touch outside the
        // popup dismiss it.
        this.popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(ResIds.drawable.transparent));
        this.popupWindow.setOutsideTouchable(true);

        // The overload that takes a gravity argument is only used above API 19; older devices get
        // the default alignment. Both calls shift the popup 20 pixels up.
        if (Build.VERSION.SDK_INT > 19) { //API版本在19以上
            this.popupWindow.showAsDropDown(anchor, 0, -20 ,gravity);
        } else {
            this.popupWindow.showAsDropDown(anchor, 0, -20);
        }

        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复背景
                anchor.setSelected(false);
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        if(arrowView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            int location[] = new int[2];
            anchor.getLocationOnScreen(location);

            // location[0]*2 + width < screen width means the anchor's centre lies left of the
            // screen's middle. For example, on a 1080-pixel screen an anchor at x=100 with width
            // 80 gives 280, so the arrow goes left; at x=900 the result is 1880 and it goes right.
            if(location[0]*2+anchor.getWidth() < ScreenUtils.getScreenWidthCompat(activity)) {
                // anchor at left
                ((FrameLayout.LayoutParams)arrowView.getLayoutParams()).gravity = Gravity.LEFT;
            } else {
                // anchor at right
                ((FrameLayout.LayoutParams)arrowView.getLayoutParams()).gravity = Gravity.RIGHT;
            }
        }

        //设置背景变暗
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The dismiss listener set above undoes this by resetting alpha to 1.
        lp.alpha = 0.8f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Closes the menu if it is showing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The listener gets the view's tag cast to String, which is null for an item without a tag.
     * The selected state changes only when selectable is true.
     */
    void selectItem(View v) {
        if(selectable) {
            // 取消以前选中状态并选中新的对象
            if(this.selectedView!=null) {
                this.selectedView.setSelected(false);
            }

            this.selectedView = v;
            v.setSelected(true);
        }

        if(menuItemListener != null) {
            menuItemListener.onPopMenuItemClick((String) v.getTag());
        }
    }

    /**
     * Selection goes through selectItem, so the listener fires for every child whose tag matches,
     * and if several match the last one ends up selected. Dividers are skipped because their tag
     * is null.
     */
    public void selectItemByTag(String tag) {
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            if (menuContainer.getChildAt(i).getTag() != null &&
                    TextUtils.equals((String) menuContainer.getChildAt(i).getTag(), tag))
            selectItem(menuContainer.getChildAt(i));
        }
    }

    /**
     * Clears the current selection and marks the default item again if there is one; the click
     * listener is not called.
     */
    public void restoreDefaultSelection() {
        if(this.selectedView!=null) {
            this.selectedView.setSelected(false);
            this.selectedView = null;
        }

        if(defaultSelectedView != null) {
            defaultSelectedView.setSelected(true);
            this.selectedView = defaultSelectedView;
        }
    }

    /**
     * Plain data for one menu entry: the default item view reads text, styleId, textSize and
     * textColor, and tag is attached to the item's view.
     */
    public static final class PopMenuItem {
        public String text;
        public String tag;
        public int styleId;
        public boolean defaultSelected;
        public Object payload;
        public int textSize;
        public int textColor;

        public PopMenuItem() {}

        public void setStyleId(int styleId) {
            this.styleId = styleId;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setDefaultSelected(boolean defaultSelected) {
            this.defaultSelected = defaultSelected;
        }
    }

    /**
     * Returning null from createItemView stops the menu at that item.
     */
    public static interface ItemViewProvider {
        View createItemView(PopMenuItem item);
    }

    /**
     * Receives the tag of the clicked item view.
     */
    public static interface OnPopMenuItemClickListener {
        void onPopMenuItemClick(String itemTag);
    }
}
