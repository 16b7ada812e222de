/*
 * Backs a reorderable list of K-line indicator settings through the `Insertable` and `Swappable`
 * interfaces from listviewanimations. Each row shows the indicator name, a switch that writes
 * straight into the `IndicatorSetting` object, an explain control that opens
 * `KLineSettingExplainActivity` with the indicator key, and a divider that is hidden on the last
 * row. The list is assigned by reference in `setKLineSettingItems` and returned unchanged by
 * `getKLineSettingItems`. Inserts, swaps, removals and switch toggles therefore all change that
 * same list in place, and the caller reads the edited settings back from it.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.R;
import com.sollenex.android.common.ui.widget.SwitchView;
import com.sollenex.android.stock.KLineSettingExplainActivity;
import com.sollenex.android.stockchart.model.IndicatorSetting;

import java.util.List;

public class KLineSettingItemAdapter extends BaseAdapter implements Insertable<IndicatorSetting>, Swappable {
    /**
     * Null until `setKLineSettingItems` is called; in that state `getCount` reports 0.
     */
    private List<IndicatorSetting> mIndicatorSettingItems;
    private LayoutInflater mInflater;
    private Activity mActivity = null;

    public KLineSettingItemAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
    }

    @Override
    public int getCount() {
        int itemsNum = mIndicatorSettingItems != null ? mIndicatorSettingItems.size() : 0;
        return itemsNum;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable as list items; interaction happens only through the switch and
        // the explain view.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return (mIndicatorSettingItems != null && mIndicatorSettingItems.size() > 0) ? mIndicatorSettingItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode for valid positions, so it follows the object when rows
        // are swapped; the inner check only catches negative positions, for example -1 with 3
        // items returns -1, and positions at or past the end return 0.
        if (mIndicatorSettingItems != null && mIndicatorSettingItems.size() > position) {
            if (position < 0 || position >= mIndicatorSettingItems.size()) {
                return position;
            }
            return mIndicatorSettingItems.get(position).hashCode();
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stock_kline_setting_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name);
            viewHolder.enableSv = (SwitchView) convertView.findViewById(R.id.enable);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.explain = convertView.findViewById(R.id.explain);
            convertView.setTag(viewHolder);
        }
        // The holder was attached as the tag when the row was first inflated, so recycled rows
        // skip the lookups.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final IndicatorSetting settingItem = mIndicatorSettingItems.get(position);
        viewHolder.nameTv.setText(settingItem.name);

        // The row keyed "成交量" gets no usable switch; INVISIBLE rather than GONE keeps its space so
        // the row lines up with the others.
        if (settingItem.key.equals("成交量")) {
            viewHolder.enableSv.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.enableSv.setVisibility(View.VISIBLE);
            viewHolder.enableSv.setOpened(settingItem.enable);
            // The listener is reassigned on every bind so a recycled switch writes into this row's
            // setting and not a previous one; it copies the switch's state at click time into the
            // shared list.
            viewHolder.enableSv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isOpened = ((SwitchView) v).opened;
                    settingItem.enable = isOpened;
                }
            });
        }
        viewHolder.explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, KLineSettingExplainActivity.class);
                intent.putExtra("extra_kline_indicator_type", settingItem.key);
                mActivity.startActivity(intent);
            }
        });

        // Every other row re-shows its divider, because a recycled view may have been the last row
        // before.
        if (position == mIndicatorSettingItems.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void add(int position, @NonNull IndicatorSetting item) {
        // Position must be between 0 and size inclusive; the item goes into the shared list
        // itself.
        mIndicatorSettingItems.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        // `set` returns the element it replaced: with [A, B, C], swapping 0 and 2 sets C at 0 and
        // returns A, then puts A at 2, giving [C, B, A].
        IndicatorSetting oldItem = mIndicatorSettingItems.set(positionOne, mIndicatorSettingItems.get(positionTwo));
        mIndicatorSettingItems.set(positionTwo, oldItem);
        notifyDataSetChanged();
    }

    public IndicatorSetting remove(int position) {
        // Null or a position at or past the end returns null; unlike `add` and `swapItems`, this
        // method does not notify, so the list view refreshes only when a later notification
        // arrives.
        if (mIndicatorSettingItems == null || mIndicatorSettingItems.size() <= position) {
            return null;
        }
        IndicatorSetting item = mIndicatorSettingItems.remove(position);
        return item;
    }

    /**
     * No refresh is triggered here, so a list that is already showing updates only on the next
     * `notifyDataSetChanged`.
     */
    public void setKLineSettingItems(List<IndicatorSetting> kLineSettingItems) {
        this.mIndicatorSettingItems = kLineSettingItems;
    }

    public List<IndicatorSetting> getKLineSettingItems() {
        return mIndicatorSettingItems;
    }

    private class ViewHolder {
        TextView nameTv;
        SwitchView enableSv;
        View divider;
        View explain;
    }
}
