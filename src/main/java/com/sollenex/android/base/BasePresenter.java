package com.sollenex.android.base;

/**
 * The presenter lifecycle of {@link com.sollenex.android.stock.base.BasePresenter}.
 */
public interface BasePresenter extends com.sollenex.android.stock.base.BasePresenter {
}
