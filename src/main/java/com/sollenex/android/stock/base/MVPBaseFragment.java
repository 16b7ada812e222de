package com.sollenex.android.stock.base;

import com.sollenex.android.base.BaseMvpFragment;

/**
 * The presenter fragment under the name the stock screens use.
 */
public abstract class MVPBaseFragment<P extends BasePresenter> extends BaseMvpFragment<P> {
}
