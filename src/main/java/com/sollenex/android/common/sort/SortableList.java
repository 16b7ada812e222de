/*
 * Keeps a raw list and a sorted copy, and each sortBy call for the same type steps to the next
 * sort order. orderCycle maps a type to the orders to step through. Order 1 means no sorting, so
 * sortedList is then just a copy of the raw list. The chosen ItemComparator receives the current
 * order and decides how to compare. positions and sortIcons map the current order to a position
 * and a header icon.
 */
package com.sollenex.android.common.sort;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortableList<T> {

    private List<T> rawList;
    public List<T> sortedList;
    /**
     * When this is null or empty, or has no entry for the type, every sortBy settles on order 1.
     */
    public SparseArray<? extends List<Integer>> orderCycle = null;
    int sortOrder = 1;
    private int sortType;
    ItemComparator<T> comparator;
    public SparseArray<Integer> positions;
    /** Header icon per sort order, read by getSortIconRes. */
    public SparseArray<Integer> sortIcons;

    public SortableList() {
    }

    public static interface ItemComparator<T> {
        int compare2(int sortType, T obj1, T obj2);
    }

    /**
     * With cycle [1, 2, 3] for type 5, the first call on type 5 resets to 1 and steps to 2, and
     * further calls give 3, then 1. An order missing from the cycle gives indexOf -1, so the first
     * entry is chosen.
     */
    public final void sortBy(int type, ItemComparator<T> c) {
        if (sortType != type) {
            sortType = type;
            sortOrder = 1;
        }
        int newOrder;
        int orderCount;
        if (orderCycle == null || orderCycle.size() == 0) {
            newOrder = 1;
        } else {
            List<Integer> newOrders = orderCycle.get(sortType);
            if (newOrders == null || newOrders.size() == 0) {
                newOrder = 1;
            } else {
                orderCount = newOrders.size();
                int ci = newOrders.indexOf(sortOrder);
                if (ci >= (orderCount - 1)) {
                    newOrder = newOrders.get(0);
                } else {
                    newOrder = newOrders.get(ci + 1);
                }
            }
        }
        sortOrder = newOrder;
        // Replaced on every call; applySort reads whichever comparator was given last.
        comparator = c;
        applySort();
    }

    public final int getPosition() {
        try {
            // A null positions array, or no entry for the order, makes the unboxing throw; that
            // exception is swallowed and 0 is returned.
            return positions.get(sortOrder);
        } catch (Exception e) {
        }
        return 0;
    }

    /** The icon for the current order, or 0 when none is mapped. */
    public final int getSortIconRes() {
        Integer icon = sortIcons == null ? null : sortIcons.get(sortOrder);
        return icon == null ? 0 : icon;
    }

    private void applySort() {
        // A null raw list becomes empty, so sortedList is non-null after every applySort.
        if (rawList == null) {
            rawList = new ArrayList<T>();
        }
        // Sorts a copy, so rawList keeps the caller's order and each later order change re-sorts
        // from it.
        List<T> work = new ArrayList<T>(rawList);
        if (sortOrder == 1) {
        } else {
            Collections.sort(work, new Comparator<T>() {
                public final int compare(T lhs, T rhs) {
                    // The comparator and sortOrder are read at each comparison; a null comparator
                    // leaves the order unchanged.
                    return comparator != null ? comparator.compare2(sortOrder, lhs, rhs) : 0;
                }
            });
        }
        sortedList = work;
    }

    /**
     * Stores the caller's list by reference and re-sorts it with the current order and comparator.
     */
    public final void setList(List<T> list) {
        rawList = list;
        applySort();
    }
}
