package com.sollenex.android.base;

import android.os.Bundle;
import android.view.View;

import com.sollenex.android.common.ThemedFragment;

/**
 * A themed fragment with a presenter, created by {@link #createPresenter()} and started once its
 * view exists (after the subclass's onCreate has read its arguments), destroyed with it.
 */
public abstract class BaseMvpFragment<P extends com.sollenex.android.stock.base.BasePresenter> extends ThemedFragment {

    protected P mPresenter;

    public abstract P createPresenter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter == null) {
            mPresenter = createPresenter();
            if (mPresenter != null) {
                mPresenter.start();
            }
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
