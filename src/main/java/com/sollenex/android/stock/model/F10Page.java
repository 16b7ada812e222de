package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * An F10 page: its tables in display order.
 */
public class F10Page {
    @Expose private F10Table[] tables;

    public F10Table[] getTables() {
        return tables;
    }
}
