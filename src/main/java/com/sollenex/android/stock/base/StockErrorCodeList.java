/*
 * Holds one server error code, kept as a string constant.
 */
package com.sollenex.android.stock.base;

public class StockErrorCodeList {
  public static final String STOCK_SYMBOL_NOT_EXISTS = "21911";
}
