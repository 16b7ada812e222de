package com.sollenex.android.base;

import android.os.Bundle;

import com.sollenex.android.common.ThemedFragment;

/**
 * A themed fragment with a presenter, created by {@link #createPresenter()} and started with the
 * fragment, destroyed with it.
 */
public abstract class BaseMvpFragment<P extends com.sollenex.android.stock.base.BasePresenter> extends ThemedFragment {

    protected P mPresenter;

    public abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroy();
    }
}
