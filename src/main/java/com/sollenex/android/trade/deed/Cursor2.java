/*
 * Holds a paging position for one key: the key is fixed at construction, while index and total
 * both start at -1 and change only through their setters.
 */
package com.sollenex.android.trade.deed;

public final class Cursor2 {

    public Cursor2(String key) {
        this.key = key;
    }

    private String key;

    public final String getKey() {
        return this.key;
    }

    private int index = -1;

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    private int total = -1;

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }
}
