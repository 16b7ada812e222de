package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * A fund category of the quotes centre.
 */
public class FundType {
    @Expose private int type;
    @Expose private String typeName;

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }
}
