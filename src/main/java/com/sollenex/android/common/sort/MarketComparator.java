/*
 * Orders items by exchange and then by code, but only for sort order 4. Every other order compares
 * as equal, which leaves the stable sort's input order unchanged.
 */
package com.sollenex.android.common.sort;

import java.util.Arrays;
import java.util.List;

public abstract class MarketComparator<T> implements SortableList.ItemComparator<T> {

    private static final List<String> EXCHANGES = Arrays.asList("HKEX", "USEX");

    public abstract String getExchange2(T obj);

    public abstract String getCode(T obj);

    @Override
    public final int compare2(int order, T obj1, T obj2) {
        if (order == 4) {
            int i1 = EXCHANGES.indexOf(getExchange2(obj1));
            int i2 = EXCHANGES.indexOf(getExchange2(obj2));
            if (i1 != i2) {
                // i2 - i1 puts higher indexes first: USEX (1) before HKEX (0) before any other
                // exchange (-1).
                return i2 - i1;
            } else {
                String s1 = getCode(obj1);
                String s2 = getCode(obj2);
                // Ties fall back to case-insensitive code order, with null codes placed before
                // non-null ones.
                if (s1 != null && s2 != null) {
                    return s1.compareToIgnoreCase(s2);
                } else if (s1 != null) {
                    return 1;
                } else if (s2 != null) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }
}
