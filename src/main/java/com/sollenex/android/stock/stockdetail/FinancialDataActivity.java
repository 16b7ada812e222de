/*
 * Builds a four-page pager of one stock's statement fragments, each with the full time range,
 * opened on the page named in the intent. The pages array backs both the adapter and the
 * page-visible calls: it is filled with new fragments, then overwritten by any the fragment
 * manager restored, then by whatever the adapter instantiates. The TableFixHeaderTouchListener
 * methods switch pager swiping off and back on.
 */
package com.sollenex.android.stock.stockdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.stock.base.ModuleBaseActivity;
import com.sollenex.android.stock.view.TableFixHeaderTouchListener;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * router://stock_financial_data: a stock's four statements (extra_string_symbol), one page each,
 * opened on extra_string_type. Paging stops while a table is dragged.
 */
public class FinancialDataActivity extends ModuleBaseActivity implements TableFixHeaderTouchListener {
    /**
     * Page order; TITLES lists the tab names in the same order.
     */
    private static final List<String> TYPES = Arrays.asList(FinancialDataPageFragment.PAGE_TYPE_ZYZB,
            FinancialDataPageFragment.PAGE_TYPE_GSLRB, FinancialDataPageFragment.PAGE_TYPE_ZCFZB,
            FinancialDataPageFragment.PAGE_TYPE_XJLLB);
    private static final String[] TITLES = {"主要指标", "利润表", "资产负债表", "现金流量表"};
    private SwitchSwipeEnableViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stock_industry_comparison);
        final String symbol = getIntent().getStringExtra("extra_string_symbol");
        // indexOf gives -1 for a missing or unknown type, which Math.max turns into page 0.
        final int current = Math.max(0, TYPES.indexOf(getIntent().getStringExtra("extra_string_type")));
        pager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);
        final FinancialDataPageFragment[] pages = new FinancialDataPageFragment[TYPES.size()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = FinancialDataPageFragment.newInstance(symbol, TYPES.get(i), FinancialDataPageFragment.TIME_REGION_ALL);
            // Only the opening page is flagged as currently shown.
            pages[i].setIsCurrentShow(i == current);
        }
        // After a restore the manager already holds the pages and the pager reuses them, so those
        // stand in for the new ones above.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FinancialDataPageFragment) {
                // A restored fragment is placed by the page type in its arguments, not by its
                // position in the manager's list.
                int i = TYPES.indexOf(fragment.getArguments().getString(FinancialDataPageFragment.ARG_PAGE_TYPE));
                pages[i] = (FinancialDataPageFragment) fragment;
                pages[i].setIsCurrentShow(i == current);
            }
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter may return a fragment it already holds instead of
                // getItem's; storing it keeps pages pointing at the fragment on screen, which
                // onPageSelected relies on.
                pages[position] = (FinancialDataPageFragment) super.instantiateItem(container, position);
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager, current);
        // Set on the indicator, because setViewPager makes the indicator the pager's own
        // page-change listener.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each newly selected page is told it is visible; the opening page gets that flag
                // through setIsCurrentShow instead.
                pages[position].onPageVisible();
            }
        });
    }

    @Override
    public void onTableFixHeaderDragStart() {
        // Swiping is off while a table header is dragged so the drag does not turn pages; drag end
        // turns it back on.
        pager.setSwipeEnable(false);
    }

    @Override
    public void onTableFixHeaderDragEnd() {
        pager.setSwipeEnable(true);
    }
}
