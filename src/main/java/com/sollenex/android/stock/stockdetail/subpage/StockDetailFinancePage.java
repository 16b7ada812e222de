/*
 * Hosts an F10PageFragment for the quote's symbol inside a tab of the given ThemedFragment. The
 * constructor reads views from the host's existing view, so it must run after that view is
 * created. The first show call builds the child fragment, registers this object as its
 * request-finish listener and attaches it. Later calls only tell that child it is visible again.
 * The loading view is hidden once the child reports its request finished.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.F10PageFragment;

public class StockDetailFinancePage implements F10PageFragment.OnF10RequestFinishListener {
    private F10PageFragment financeFragment;

    private ThemedFragment fragment;

    private View containerView;
    private StockQuote stockQuote;
    private View loadingView;


    public StockDetailFinancePage(ThemedFragment fragment, StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        this.fragment = fragment;
        View view = fragment.getView();
        containerView = view.findViewById(R.id.stock_detail_tab_finance);
        // Keeps the tab at least three quarters of the screen height, e.g. 1440 px on a
        // 1920-px-tall screen.
        containerView.setMinimumHeight(ScreenUtils.getScreenHeightCompat(fragment.getActivity()) * 3 / 4);
        loadingView = view.findViewById(R.id.stock_detail_tab_finance_loading_view);
    }

    public void show() {
        // The child fragment is created once and then reused. hide only collapses the container,
        // so the child stays attached between show calls.
        if (financeFragment == null) {
            financeFragment = F10PageFragment.newInstance(stockQuote.symbol, 2);
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            financeFragment.setOnF10RequestFinishListener(this);
            financeFragment.fullHeight();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.stock_detail_tab_finance_container, financeFragment);
            transaction.commit();
        } else {
            financeFragment.onPageVisible();
        }
        containerView.setVisibility(View.VISIBLE);

    }

    public void hide() {
        containerView.setVisibility(View.GONE);
    }

    public void refresh() {
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {

    }

    @Override
    public void onF10RequestFinish() {
        hideLoading();
    }
}
