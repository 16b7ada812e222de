/*
 * Drop-down list of strings shown in a popup under an anchor view. init() inflates the menu view
 * once. Each showPopMenu() call wraps that same view in a new PopupWindow, marks the anchor
 * selected and dims the activity window to 0.8 alpha; the dismiss listener reverses both. Tapping
 * a row reports its string to the listener, stores the position so the adapter draws it as
 * selected, and closes the popup, while tapping the shadow area only closes it. Styling setters
 * forward to the adapter and affect rows drawn afterwards.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.ArrayList;

/**
 * 下拉选择控件
 */
public class PopDropDownSelector {
    private Activity    mActivity;
    private PopupWindow mPopMenu;
    private OnPopMenuItemClickListener mOnPopMenuItemClickListener;
    private ArrayList<String> mData = new ArrayList<String>();
    private PopDropDownAdapter mAdapter;
    private LinearLayout menuView;
    private int mLineHeight;
    /**
     * Position drawn as chosen; -1 means none. setData does not reset it, so a new list keeps the
     * same position marked.
     */
    private int mSelectedIndex = -1;
    /**
     * Added to the anchor's position when the popup is shown.
     */
    private int offsetX;
    private int offsetY;

    public PopDropDownSelector(Activity activity) {
        this.mActivity = activity;
        init();
    }

    /**
     * 设置点击监听
     */
    public void setOnPopMenuItemClickListener(
            OnPopMenuItemClickListener onItemClickListener) {
        this.mOnPopMenuItemClickListener = onItemClickListener;
    }

    private void init() {
        menuView = (LinearLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.widget_drop_down_selector, null);
        ListView listView = (ListView) menuView.findViewById(R.id.position_listView);
        mAdapter = new PopDropDownAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The listener gets the string before the selection is stored and the popup
                // closes.
                if (mOnPopMenuItemClickListener != null) {
                    mOnPopMenuItemClickListener.onPopMenuItemClick(mAdapter.getItem(position));
                }
                mSelectedIndex = position;
                mAdapter.notifyDataSetChanged();
                mPopMenu.dismiss();
            }
        });
        menuView.findViewById(R.id.pop_drop_down_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopMenu.dismiss();
            }
        });
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<String> data) {
        // A null list is ignored; otherwise the list is kept by reference and shared with the
        // adapter, so getView's read of mData and getCount's read of the adapter list see the same
        // items.
        if (null == data) {
            return;
        }
        mData = data;
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        menuView.setPadding(left,top,right,bottom);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        mAdapter.setTextPadding(left, top, right, bottom);
    }

    public void setLineHeight(int height) {
        mLineHeight = height;
        mAdapter.setLineHeight(height);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }
    /**
     * Returns when no items are set, so an empty menu never opens.
     */
    public void showPopMenu(final View view) {
        if (null == menuView || mData.isEmpty()) {
            return;
        }
        view.setSelected(true);
        // Focusable, so the popup takes input while open; a new window is built on every call, and
        // mPopMenu always points at the latest one.
        mPopMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopMenu.setBackgroundDrawable(mActivity.getResources()
                .getDrawable(R.drawable.transparent));
        mPopMenu.setOutsideTouchable(true);
        menuView.invalidate();
        // The dismiss listener clears the anchor's selected state and restores full window alpha.
        mPopMenu.showAsDropDown(view, offsetX, offsetY);
        mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
                WindowManager.LayoutParams params = mActivity.getWindow()
                        .getAttributes();
                params.alpha = 1f;
                mActivity.getWindow().setAttributes(params);
            }
        });
        // Dims the host window while the menu is open.
        WindowManager.LayoutParams params = mActivity.getWindow()
                .getAttributes();
        params.alpha = 0.8f;
        mActivity.getWindow().setAttributes(params);
    }

    /**
     * False before the first showPopMenu, because mPopMenu is still null then.
     */
    public boolean isMenuVisible() {
        return mPopMenu != null && mPopMenu.isShowing();
    }

    public interface OnPopMenuItemClickListener {
        void onPopMenuItemClick(String value);
    }

    protected class PopDropDownAdapter extends BaseAdapter {
        private ArrayList<String> data = new ArrayList<>();
        private int lineHeight;
        private int textSize;
        private int rightPadding;
        private int leftPadding;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is inflated fresh and filled from mData; a line height or text size of 0
            // keeps the item layout's value.
            View item = LayoutInflater.from(mActivity).inflate(
                    R.layout.widget_drop_down_selector_item, parent, false);
            TextView textView = (TextView) item.findViewById(R.id.pop_drop_down_item_text);
            textView.setText(mData.get(position));
            if (lineHeight != 0) {
                textView.setHeight(lineHeight);
            }
            if (textSize != 0) {
                textView.setTextSize(textSize);
            }
            item.setPadding(leftPadding, 0, rightPadding, 0);
            // The selected row shows its indicator view, and every other row hides it.
            if (position == mSelectedIndex) {
                textView.setSelected(true);
                item.findViewById(R.id.pop_drop_down_item_selector).setSelected(true);
                item.findViewById(R.id.pop_drop_down_item_selector).setVisibility(View.VISIBLE);
            } else {
                textView.setSelected(false);
                item.findViewById(R.id.pop_drop_down_item_selector).setVisibility(View.GONE);
            }
            return item;
        }

        public void setData(ArrayList<String> data) {
            this.data = data;
        }

        public void setLineHeight(int height) {
            this.lineHeight = height;
        }

        /**
         * Only horizontal padding is kept; getView always uses 0 for top and bottom.
         */
        public void setTextPadding(int left, int top, int right, int bottom) {
            leftPadding = left;
            rightPadding = right;
        }

        public void setTextSize(int size) {
            textSize = size;
        }
    }

    /**
     * The size goes to TextView.setTextSize, which reads it in scaled pixels; 0 keeps the item
     * layout's size.
     */
    public void setTextSize(int size) {
        mAdapter.setTextSize(size);
    }
}
