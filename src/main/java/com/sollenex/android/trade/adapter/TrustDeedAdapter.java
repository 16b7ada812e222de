/*
 * Lists trust deeds under one sortable header row and passes row actions on to a listener.
 * setDeeds hands the deeds to a SortableList. Every notifyDataSetChanged or
 * notifyDataSetInvalidated then rebuilds items as a SectionItem header, when there are deeds,
 * followed by the sorter's sortedList. Header taps arrive in onSort, which picks a comparator,
 * records the sort type the header displays and refreshes. Deed rows are bound by
 * TradeHistoryHolder, which calls back through getActionListener, selectOrder and getSelectedId.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.sort.MarketComparator;
import com.sollenex.android.common.sort.SortableList;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TrustDeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrustDeedAdapter extends BaseListAdapter<Object>
        implements TrustDeedHeader.SortListener, TradeHistoryHolder.OrderActionCallback {

    /**
     * Null until setListener is called; getActionListener hands it out as is.
     */
    protected TrustDeedListener listener;

    public static interface TrustDeedListener {
        void onDetailClick(TrustDeed trustDeed);

        void onCancelClick(TrustDeed trustDeed);
    }


    protected List<TrustDeed> deeds = new ArrayList<TrustDeed>();
    protected Context context3;

    protected SortableList<TrustDeed> sorter;

    public static final class StatusComparator implements SortableList.ItemComparator {
        /**
         * A status's position in this list is its rank; a status not listed gets indexOf's -1 and
         * ranks before all of them.
         */
        private static final List<String> statusOrder = Arrays.asList(
                "NO_REPORT", "WAIT_REPORT", "REPORTED", "PART_CONCLUDED", "CONCLUDED", "WITHDRAWING",
                "WAIT_WITHDRAW", "PART_WAIT_WITHDRAW", "PART_WITHDRAW", "WITHDRAWED", "REPLACING",
                "WAIT_REPLACE", "REPLACED", "INVALID", "EXPIRED");

        @Override
        public final int compare2(int direction, Object o1, Object o2) {
            TrustDeed left = (TrustDeed) o1;
            TrustDeed right = (TrustDeed) o2;
            int i1 = statusOrder.indexOf(left.getOstatus());
            int i2 = statusOrder.indexOf(right.getOstatus());
            int result = 0;
            // Differing ranks compare by rank: left "REPORTED" (2) against right "CONCLUDED" (4)
            // gives 4 - 2 = 2. Equal ranks fall back to timestamps, giving a positive result when
            // the right deed is newer.
            if (i1 != i2) {
                result = i2 - i1;
            } else {
                long d1 = left.getOtimestamp();
                long d2 = right.getOtimestamp();
                long x = d2 - d1;
                // The long difference is reduced to its sign rather than cast, so a large gap
                // can't overflow into the wrong sign.
                result = x > 0 ? 1 : (x < 0 ? -1 : 0);
            }
            // direction 3 keeps the order, 2 reverses it, anything else leaves items unsorted
            if (direction == 2)
                result = -result;
            if (direction != 3 && direction != 2)
                return 0;
            return result;
        }
    }

    protected int sortType;
    /**
     * "-1" is the value before any selection and after every sort.
     */
    protected String sortKey = "-1";

    public TrustDeedAdapter(Context context) {
        super(context, R.layout.trade_history_trust_deed_list_item);
        this.context3 = context;
        sorter = new SortableList<TrustDeed>();

        // Keys 3 and 1 are the sort keys onSort passes to sortBy for status and symbol; each maps
        // to the list of direction values for that column.
        SparseArray<List<Integer>> orderCycle = new SparseArray<List<Integer>>();
        List<Integer> statusOrderCycle = new ArrayList<>(Arrays.asList(1, 2, 3));
        List<Integer> otherOrderCycle = new ArrayList<>(Arrays.asList(1, 4));
        orderCycle.put(3, statusOrderCycle); // status
        orderCycle.put(1, otherOrderCycle); // symbol
        sorter.orderCycle = orderCycle;

        // Maps each direction value used in those lists to a sort icon resolved from the current
        // theme; values 4 and 2 share the down icon.
        SparseArray<Integer> positions = new SparseArray<Integer>();
        positions.put(1, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_default, context3.getTheme()));
        positions.put(4, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_down, context3.getTheme()));

        positions.put(3, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_up, context3.getTheme()));
        positions.put(2, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_down, context3.getTheme()));
        sorter.positions = positions;
    }

    public final void setDeeds(List<TrustDeed> deeds) {
        // A null list is ignored, keeping the current deeds and order.
        if (deeds != null) {
            this.deeds = deeds;
            sorter.setList(deeds);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before the superclass notifies makes the list read the fresh items.
        refreshItems();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        refreshItems();
        super.notifyDataSetInvalidated();
    }

    private void refreshItems() {
        if (deeds == null) return;
        ArrayList<Object> merged = new ArrayList<>();
        // The header is added only when there are deeds, so an empty list shows no header row.
        if (deeds.size() != 0) {
            merged.add(new SectionItem(1));
        }

        merged.addAll(sorter.sortedList);
        items = merged;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // SectionItem rows become the sortable header; every other row is a deed.
        return item instanceof SectionItem ? buildTitleView(parent) : buildDeedView(position, parent);
    }

    protected View buildTitleView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.trade_order_list_title, parent, false);
        TrustDeedHeader holder = null;
        if (view.getTag() == null || !(view.getTag() instanceof TrustDeedHeader)) {
            holder = new TrustDeedHeader(context3);
            holder.bindColumns(view);
            view.setTag(holder);
        } else {
            holder = (TrustDeedHeader) view.getTag();
        }

        // Passes the current sort type so the header can show which column is sorted.
        holder.bindHeader(this, sorter, sortType);
        return view;
    }

    protected View buildDeedView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.trade_history_trust_deed_list_item, parent, false);
        TradeHistoryHolder holder = null;
        if (view.getTag() == null || !(view.getTag() instanceof TradeHistoryHolder)) {
            holder = new TradeHistoryHolder(context3);
            holder.findViews(view);
            view.setTag(holder);
        } else {
            holder = (TradeHistoryHolder) view.getTag();
        }
        // Tells the holder whether this deed is the final row.
        holder.bind(this, (TrustDeed) getItem(position), position == getCount() - 1);
        return view;
    }


    @Override
    public final void onSort(int type) {
        // Any sort clears the selected key.
        this.sortKey = "-1";
        // Type 3 sorts by status with StatusComparator and sets sortType 1; type 1 sorts by
        // exchange and code with a MarketComparator and sets sortType 2; any other type changes
        // nothing but the cleared key.
        if (type == 3) {
            sortType = 1;
            sorter.sortBy(3, new StatusComparator());
            this.notifyDataSetChanged();
        } else if (type == 1) {
            sortType = 2;
            MarketComparator comparator = new MarketComparator() {
                @Override
                public final String getExchange2(Object data) {
                    return ((TrustDeed) data).getEtype();
                }

                @Override
                public final String getCode(Object data) {
                    return ((TrustDeed) data).getScode();
                }
            };
            sorter.sortBy(1, comparator);
            this.notifyDataSetChanged();
        }
    }

    public final void setListener(TrustDeedListener trustDeedListener) {
        this.listener = trustDeedListener;
    }

    @Override
    public final void selectOrder(String key) {
        // Stored for the holder, which reads it back through getSelectedId.
        sortKey = key;
    }

    @Override
    public final String getSelectedId() {
        return sortKey;
    }

    @Override
    public final TrustDeedListener getActionListener() {
        return listener;
    }

}
