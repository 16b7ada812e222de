/*
 * Callbacks reporting when a drag on a fixed-header table starts and ends.
 */
package com.sollenex.android.stock.view;

public interface TableFixHeaderTouchListener {
    void onTableFixHeaderDragStart();
    void onTableFixHeaderDragEnd();
}
