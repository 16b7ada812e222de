package com.sollenex.android.base;

import android.os.Bundle;

import com.sollenex.android.common.ThemedActivity;

/**
 * A themed activity with a presenter: created by {@link #createPresenter()} on the first start,
 * started, kept across configuration changes (then {@link #presenterRestored} is true) and
 * destroyed when the activity finishes.
 */
public class BaseActivity extends ThemedActivity {

    protected com.sollenex.android.stock.base.BasePresenter presenter;
    protected boolean presenterRestored;

    /** The screen's presenter; none by default. */
    public com.sollenex.android.stock.base.BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = (com.sollenex.android.stock.base.BasePresenter) getLastCustomNonConfigurationInstance();
        presenterRestored = presenter != null;
        if (presenter != null) {
            presenter.start();
        }
    }

    /** A new presenter is made here, once the subclass's onCreate has read what it needs (its extras). */
    @Override
    public void onStart() {
        if (presenter == null) {
            presenter = createPresenter();
            if (presenter != null) {
                presenter.start();
            }
        }
        super.onStart();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        if (presenter != null && !isChangingConfigurations()) {
            presenter.destroy();
        }
        super.onDestroy();
    }
}
