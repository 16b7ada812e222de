/*
 * Compares items by a numeric sort value: order 1 treats all items as equal, order 2 sorts
 * descending, and any other order sorts ascending.
 */
package com.sollenex.android.common.sort;

public abstract class NumericComparator<T> implements SortableList.ItemComparator<T> {
    public abstract double getSortValue(T obj);

    @Override
    public final int compare2(int order, T obj1, T obj2) {
        double value = this.getSortValue(obj1) - this.getSortValue(obj2);
        switch (order) {
            case 1:
                value = 0;
                break;
            case 2:
                value = -value;
                break;
        }
        // Only the sign is returned: 3 versus 5 gives -2, so -1 ascending and 1 for order 2. A NaN
        // difference yields 0.
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }
}
