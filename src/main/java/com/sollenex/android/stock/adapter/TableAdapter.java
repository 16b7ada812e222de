/*
 * Contract for a grid adapter: cells are sized by column width and row height, views are produced
 * and recycled per row and column by view type, and observers are told when the data changes.
 */
package com.sollenex.android.stock.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
    int IGNORE_ITEM_VIEW_TYPE = -1;

    int getRowCount();

    int getColumnCount();

    int getWidth(int column);

    int getHeight(int row);

    View getView(int row, int column, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getItemViewType(int row, int column);

    int getViewTypeCount();

    void refreshView(int row, int column, View view);
}
