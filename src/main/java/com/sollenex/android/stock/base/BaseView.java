package com.sollenex.android.stock.base;

/**
 * Base interface for all view
 *
 */

public interface BaseView<T> {
}
