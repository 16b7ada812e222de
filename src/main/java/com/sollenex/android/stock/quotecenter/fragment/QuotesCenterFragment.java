package com.sollenex.android.stock.quotecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.error.BaseFragment;
import com.sollenex.android.stock.base.ModuleBaseFragment;

/**
 * The quotes-centre tab: one page per market (a QuotesCenterItemFragment, the funds' FundRankFragment),
 * switched by its tab strip. The shown page polls its indexes; re-tapping the tab refreshes it.
 */
public class QuotesCenterFragment extends ModuleBaseFragment implements BaseFragment.DataRefreshable {
    private static final int[] PAGE_TYPES = {QuotesCenterItemFragment.PAGE_TYPE_HS, QuotesCenterItemFragment.PAGE_TYPE_HK,
            QuotesCenterItemFragment.PAGE_TYPE_US, QuotesCenterItemFragment.PAGE_TYPE_HGT,
            QuotesCenterItemFragment.PAGE_TYPE_FUND, QuotesCenterItemFragment.PAGE_TYPE_BOND};
    private static final int[] PAGE_TITLES = {R.string.market_hs, R.string.market_hk_tab, R.string.market_us_tab,
            R.string.market_hgt, R.string.market_fund, R.string.market_bond};

    private final Fragment[] mPages = new Fragment[PAGE_TYPES.length];
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_quotes_center, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String title = getString(PAGE_TITLES[position]);
                mPages[position] = PAGE_TYPES[position] == QuotesCenterItemFragment.PAGE_TYPE_FUND
                        ? FundRankFragment.newInstance(FundRankFragment.DEFAULT_FUND_PARENT_TYPE_ID, title)
                        : QuotesCenterItemFragment.newInstance(PAGE_TYPES[position], title);
                return mPages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page the manager restored is kept as the one shown there.
                mPages[position] = (Fragment) super.instantiateItem(container, position);
                return mPages[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }

            @Override
            public int getCount() {
                return PAGE_TYPES.length;
            }
        });
        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mPages.length; i++) {
                    if (mPages[i] instanceof QuotesCenterItemFragment && mPages[i].getView() != null) {
                        ((QuotesCenterItemFragment) mPages[i]).updateVisibleInViewPager(i == position);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void refreshData() {
        Fragment page = mPager == null ? null : mPages[mPager.getCurrentItem()];
        if (page instanceof QuotesCenterItemFragment) {
            ((QuotesCenterItemFragment) page).manualRefreshing();
        }
    }
}
