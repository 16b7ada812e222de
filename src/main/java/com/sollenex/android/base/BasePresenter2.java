package com.sollenex.android.base;

/**
 * The presenter lifecycle of {@link com.sollenex.android.stock.base.BasePresenter}.
 */
public interface BasePresenter2 extends com.sollenex.android.stock.base.BasePresenter {
}
