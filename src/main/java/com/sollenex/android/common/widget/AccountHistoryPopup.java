/*
 * Keeps its own copy of account names and, on each show, builds a new PopupWindow holding a
 * ListView whose rows are TextViews styled from the values stored by setUp. Tapping a row passes
 * that row's name to the listener and then dismisses the popup. setHistory, setUp and
 * setOnAccountSelectedListener only store values; show reads the sizes when it lays out the popup,
 * and the adapter reads the row styles each time a row is bound, so calls made before show take
 * effect.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down list of the accounts logged in before; picking a row reports it and closes the list.
 */
public class AccountHistoryPopup {

    public interface OnAccountSelectedListener {
        void onAccountSelected(String account);
    }

    private final Context context;
    /**
     * The adapter built in show is backed by this same list, and a row click indexes straight into
     * it by position.
     */
    private final ArrayList<String> history = new ArrayList<>();
    private OnAccountSelectedListener listener;
    private int paddingLeft;
    private int paddingRight;
    private int x;
    private int yOffset;
    private int rowHeight;
    /**
     * The one field with a non-zero default: before setUp, rows use 16 sp text, while row height,
     * paddings, offsets and divider stay 0.
     */
    private int textSizeSp = 16;
    private int textColor;
    private int dividerHeight;

    public AccountHistoryPopup(Context context) {
        this.context = context;
    }

    public void setHistory(ArrayList<String> accounts) {
        // Replaces the contents rather than keeping the caller's list, so later changes to the
        // list that was passed in do not reach the popup.
        history.clear();
        history.addAll(accounts);
    }

    /**
     * Row text paddings, the popup's left edge on screen and its gap below the anchor (px), row
     * height (px), text size (sp), text color (0 keeps the default) and divider height (px).
     */
    public void setUp(int paddingLeft, int paddingRight, int x, int yOffset, int rowHeight,
                      int textSizeSp, int textColor, int dividerHeight) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.x = x;
        this.yOffset = yOffset;
        this.rowHeight = rowHeight;
        this.textSizeSp = textSizeSp;
        this.textColor = textColor;
        this.dividerHeight = dividerHeight;
    }

    public void setOnAccountSelectedListener(OnAccountSelectedListener listener) {
        this.listener = listener;
    }

    /** Opens the list under anchor; with no history nothing opens. */
    public void show(View anchor) {
        if (history.isEmpty()) {
            return;
        }
        final PopupWindow popup = new PopupWindow(context);
        ListView list = new ListView(context);
        list.setDividerHeight(dividerHeight);
        // The layout resource 0 is never inflated, because getView is overridden and never calls
        // the superclass version.
        list.setAdapter(new ArrayAdapter<String>(context, 0, history) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reset to every style value on each bind, so it does not keep
                // another row's settings.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                // ListView children need AbsListView.LayoutParams; rowHeight is an exact pixel
                // height for every row.
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(paddingLeft, 0, paddingRight, 0);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                if (textColor != 0) {
                    row.setTextColor(textColor);
                }
                row.setText(getItem(position));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Position matches the history index because the list has no header rows.
                    listener.onAccountSelected(history.get(position));
                }
                // The popup closes after any row click, with or without a listener.
                popup.dismiss();
            }
        });
        View root = anchor.getRootView();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popup.setContentView(list);
        // The popup runs from x to the right edge of the root view, e.g. a root width of 1080 and
        // x of 40 give a width of 1040.
        popup.setWidth(root.getWidth() - x);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // A focusable popup takes key input, so back closes it, and with outside touches on, a tap
        // outside closes it too.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // The top sits yOffset below the anchor's bottom edge: an anchor top of 300 on screen, a
        // height of 120 and a yOffset of 8 give y = 428.
        popup.showAtLocation(root, Gravity.TOP | Gravity.LEFT, x, location[1] + anchor.getHeight() + yOffset);
    }
}
