/*
 * Sort state shared by the header click listeners, which write these fields directly.
 */
package com.sollenex.android.trade.adapter;

import com.sollenex.android.common.sort.SortableList;
import com.sollenex.android.trade.model.TradePosition;

final class PositionSortState {
    int sortType;
    boolean ascending;
    SortableList<TradePosition> sorter;
    boolean changed;
}
