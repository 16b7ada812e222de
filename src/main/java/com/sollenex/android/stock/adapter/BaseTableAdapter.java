/*
 * Implements the observer side of TableAdapter with an Android DataSetObservable: tables register
 * and unregister through it, and a subclass calls notifyDataSetChanged after its data changes so
 * each registered observer's onChanged runs.
 */
package com.sollenex.android.stock.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * TableAdapter base that keeps the table's observers and notifies them of data changes.
 */
public abstract class BaseTableAdapter implements TableAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
