/*
 * Builds a bottom-anchored popup menu: a list of icon-and-text rows, a divider and a cancel row,
 * stacked in one vertical LinearLayout that the constructor builds once. addItem appends to items
 * and refreshes MenuAdapter, whose rows read that same outer list. show wraps the container in a
 * new PopupWindow at the bottom of the anchor's root view. Tapping a row reports the item's id to
 * listener and dismisses the popup; tapping cancel only dismisses. setBgColor and setTextColor
 * recolor the container, the cancel row and rows built afterwards.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.display.ScreenUtils;

import java.util.ArrayList;

public final class BottomMenu {
    MenuAdapter adapter;

    /**
     * Holds one row. id is what the selection listener receives, and iconRes must be a drawable
     * resource id because getView loads it to draw to the left of title.
     */
    private final class MenuItem2 {
        int id;
        int iconRes;

        String title;

        public MenuItem2(int id, String title, int iconRes) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    public FloatingActionMenu.OnMenuItemSelectedListener listener;
    PopupWindow popup;
    private LinearLayout container;
    private TextView cancelButton;

    public int dividerColor;
    private int backgroundColor;
    private int textColor;

    Context context;

    public ArrayList<MenuItem2> items = new ArrayList<>();

    public BottomMenu(Context context) {
        this.context = context;
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);

        ListView list = new ListView(this.context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list spans the width and grows with
        // its rows.
        container.addView(list, -1, -2);

        View view = new View(this.context);
        // dividerColor is still 0 here; show() reapplies it to this child at index 1, so a value
        // set after construction is the one used.
        view.setBackgroundColor(dividerColor);
        container.addView(view, -1, 1);

        TextView cancel = new TextView(this.context);
        cancel.setText(this.context.getString(ResIds.string.common_cancel));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        cancel.setGravity(Gravity.CENTER);
        cancel.setMinHeight((int) ScreenUtils.dipToPx(this.context, 54));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        cancelButton = cancel;
        container.addView(cancelButton, -1, -2);

        adapter = new MenuAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The listener gets the row's menu id, not its position: after addItem(7, ...) as
                // the first item, a tap on row 0 reports 7. The popup is dismissed whether or not
                // a listener is set.
                if (listener != null) {
                    MenuItem2 mi = adapter.getMenuItem(pos);
                    listener.onMenuItemSelected(v, mi.id);
                }
                popup.dismiss();
            }
        });
    }

    public final void show(final View anchor) {
        // Does nothing when there are no items or while a popup is already showing, so repeated
        // taps don't stack popups. Otherwise each call creates a fresh PopupWindow around the same
        // container.
        if (container != null && !items.isEmpty() && (null == popup || !popup.isShowing())) {
            // The anchor stays selected while the menu is open; the dismiss listener below clears
            // it.
            anchor.setSelected(true);
            popup = new PopupWindow(container, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            // A background drawable together with outside-touchable and focusable lets a tap
            // outside the popup dismiss it.
            popup.setBackgroundDrawable(context.getResources().getDrawable(ResIds.drawable.transparent));
            popup.setOutsideTouchable(true);
            // Index 1 is the divider view added in the constructor; changing the child order there
            // breaks this lookup.
            container.getChildAt(1).setBackgroundColor(dividerColor);
            container.invalidate();
            popup.showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    anchor.setSelected(false);
                }
            });
        }
    }

    public final void addItem(int id, String text, int iconRes) {
        items.add(new MenuItem2(id, text, iconRes));
        // Points the adapter at the same list, so getCount and getView see every added item.
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    public final void setBgColor(int color) {
        backgroundColor = color;
        container.setBackgroundColor(color);
    }

    public final void setTextColor(int color) {
        textColor = color;
        cancelButton.setTextColor(color);
        // Only rows built after this call pick up the color, because getView reads it as it builds
        // each row.
        adapter.textColor = color;
    }

    protected final class MenuAdapter extends BaseAdapter {
        int textColor;
        ArrayList<MenuItem2> items = new ArrayList<>();

        @Override
        public final Object getItem(int pos) {
            return getMenuItem(pos);
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        public final MenuItem2 getMenuItem(int pos) {
            return items.get(pos);
        }

        @Override
        public final long getItemId(int pos) {
            // The row position doubles as the adapter id; the menu id reported on click comes from
            // MenuItem2.id instead.
            return pos;
        }

        @Override
        public final View getView(int pos, View v, ViewGroup p) {
            // Builds a new row on every call and ignores the recycled view v. The icon and title
            // are looked up in the outer items list by position.
            TextView menuItem = new TextView(context);
            menuItem.setMinimumHeight((int) ScreenUtils.dipToPx(context, 56));
            menuItem.setGravity(Gravity.CENTER_VERTICAL);
            menuItem.setPadding((int) ScreenUtils.dipToPx(context, 20), 0, (int) ScreenUtils.dipToPx(context, 20), 0);
            menuItem.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(BottomMenu.this.items.get(pos).iconRes), null, null, null);
            menuItem.setCompoundDrawablePadding((int) ScreenUtils.dipToPx(context, 10));
            menuItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            menuItem.setText(BottomMenu.this.items.get(pos).title);
            menuItem.setTextColor(textColor);
            return menuItem;
        }
    }
}
