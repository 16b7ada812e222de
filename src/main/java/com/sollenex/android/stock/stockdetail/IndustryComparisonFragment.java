/*
 * Shows how a stock compares with its industry peers, with one pager tab for each comparison
 * column. onViewCreated checks that a stock was passed, sets the title, connects the pager to its
 * tabs, starts the presenter's load and shows a progress dialog. The presenter answers through
 * showData or onLoadDataFailed, and both close the dialog. For each page, showData copies the peer
 * list, sorts and ranks the copy by that page's column, marks the viewed stock, adds a header and
 * hands the list to the page's adapter.
 */
package com.sollenex.android.stock.stockdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.BaseMvpFragment;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.stock.adapter.IndustryComparisonListAdapter;
import com.sollenex.android.stock.adapter.IndustryComparisonPageAdapter;
import com.sollenex.android.stock.model.IndustryComparisonStock;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class IndustryComparisonFragment extends BaseMvpFragment<IndustryComparisonContract.Presenter> implements IndustryComparisonContract.View {

    public static final String EXTRA_STOCK = "extra_stock";
    public static final String EXTRA_INDUSTRY_CODE = "extra_industry_code";
    private IndustryComparisonPageAdapter rankPageAdapter;
    private SwitchSwipeEnableViewPager viewPager;
    private TabPageIndicator tabIndicator;

    private StockQuote mStockQuote = null;
    private String mIndustryCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_industry_comparison, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a stock quote the screen has nothing to show, so the activity is closed before
        // any view is wired.
        if (null == getArguments() || null == getArguments().getParcelable(EXTRA_STOCK)) {
            getActivity().finish();
            return;
        }

        mStockQuote = getArguments().getParcelable(EXTRA_STOCK);
        mIndustryCode = getArguments().getString(EXTRA_INDUSTRY_CODE);

        setTitle(mStockQuote.name + "—" + "行业对比");


        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);

        rankPageAdapter = new IndustryComparisonPageAdapter(getActivity());

        viewPager.setAdapter(rankPageAdapter);

        tabIndicator.setViewPager(viewPager);

        // Keeping as many offscreen pages as there are tabs keeps every page alive, since showData
        // reaches each page through getChildAt.
        viewPager.setOffscreenPageLimit(rankPageAdapter.getCount());

        mPresenter.loadData(mStockQuote.symbol, mIndustryCode);
        showProgressDialog();
        viewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onDestroyView() {
        // viewPager stays null when onViewCreated returned early, and in that case no listener was
        // added.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
        super.onDestroyView();
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    @Override
    public IndustryComparisonContract.Presenter createPresenter() {
        return new IndustryComparisonPresenter(this);
    }

    @Override
    public void showData(List<IndustryComparisonStock> data, IndustryComparisonStock marketData, String codeName) {

        dismissProgressDialog();

        // Progress is already dismissed, so a null list or null market item simply leaves the
        // pages empty.
        if (null == data || null == marketData) {
            return;
        }

        for (int i = 0; i < rankPageAdapter.getCount(); i++) {

            ListView pageListView = (ListView) viewPager.getChildAt(i).findViewById(R.id.list_view);

            // Each page gets its own clones, because sorting, ranking and marking change the items
            // and the pages must not share them; an item whose clone fails is left out of that
            // page.
            List<IndustryComparisonStock> newlist = new ArrayList<>();
            for (IndustryComparisonStock item :data) {
                try {
                    newlist.add(item.clone());
                } catch (CloneNotSupportedException e) {
                    ErrorHandler.handleException(e,false);
                }
            }

            //根据全市场水平设置比较项的所有数据，并计算出比较项的比值与排名
            String columnTitle = IndustryComparisonPageAdapter.COLUMNS[i];
            //对数据里的列表进行排序
            IndustryComparisonUtil.sortData(newlist, columnTitle);
            //设置该选中项数据的 排行，和 排行/排行列数
            IndustryComparisonUtil.calculateRankAndRatio(newlist, columnTitle);
            // The viewed stock is found by its display name.
            IndustryComparisonUtil.markItSelf(newlist, mStockQuote.name);
            showAvgAndIndustryInfo(pageListView, marketData, newlist, columnTitle, codeName);

            // After addHeaderView, ListView.getAdapter returns a HeaderViewListAdapter wrapper;
            // unwrapping it gives the page's own list adapter.
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) pageListView.getAdapter();
            IndustryComparisonListAdapter adapter = (IndustryComparisonListAdapter) headerViewListAdapter.getWrappedAdapter();

            adapter.addData(newlist);
        }
    }

    @Override
    public void onLoadDataFailed() {
        dismissProgressDialog();
    }


    @Override
    public Boolean shouldSupportSwipeBack() {
        return false;
    }

    /**
     * Builds the list header: the industry name and peer count come from headerTitle and
     * data.size(), and the market average item, built from the market data and the top item for
     * the column, is placed above them at index 0.
     */
    private void showAvgAndIndustryInfo(ListView pageListView, IndustryComparisonStock stockAccount, List<IndustryComparisonStock> data, String columnTitle, String headerTitle) {

        IndustryComparisonStock stock = IndustryComparisonUtil.getMaxItem(data, columnTitle);

        LinearLayout header = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.stock_industry_comparison_list_header, null, false);

        TextView header_industry_info = (TextView) header.findViewById(R.id.industry_info);
        header_industry_info.setText(getString(R.string.industry_info, headerTitle, String.valueOf(data.size())));

        header.addView(IndustryComparisonUtil.getAvgItemView(getContext(), stockAccount, stock, columnTitle), 0);

        pageListView.addHeaderView(header);
    }

}
