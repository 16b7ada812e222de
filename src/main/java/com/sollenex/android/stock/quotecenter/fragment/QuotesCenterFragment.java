/*
 * Builds the quotes-centre tab as a ViewPager of market pages with a tab strip, or, when the
 * arguments carry quote_center_type 1002, a plain list of industry boards. The pager's adapter
 * records each page it creates or restores in mPages. The page-change listener tells every
 * QuotesCenterItemFragment page with a view whether it is the one now shown. refreshData forwards
 * a manual refresh to the current page. In industry mode the list is filled from a network
 * request, and a tap opens StockRankMoreListActivity with rank type 61 and the industry.
 */
package com.sollenex.android.stock.quotecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.error.BaseFragment;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.parser.MarketParser;
import com.sollenex.android.stock.quotecenter.StockRankMoreListActivity;
import com.sollenex.android.stock.stockcolor.StockColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The quotes-centre tab: one page per market (a QuotesCenterItemFragment, the funds' FundRankFragment),
 * switched by its tab strip. The shown page polls its indexes; re-tapping the tab refreshes it.
 * With quote_center_type 1002 (the industry header's "more") it lists the industry boards instead.
 */
public class QuotesCenterFragment extends ModuleBaseFragment implements BaseFragment.DataRefreshable {
    /**
     * Parallel to PAGE_TITLES: position i has type PAGE_TYPES[i] and title PAGE_TITLES[i], so both
     * arrays must keep the same length and order.
     */
    private static final int[] PAGE_TYPES = {QuotesCenterItemFragment.PAGE_TYPE_HS, QuotesCenterItemFragment.PAGE_TYPE_HK,
            QuotesCenterItemFragment.PAGE_TYPE_US, QuotesCenterItemFragment.PAGE_TYPE_HGT,
            QuotesCenterItemFragment.PAGE_TYPE_FUND, QuotesCenterItemFragment.PAGE_TYPE_BOND};
    private static final int[] PAGE_TITLES = {R.string.market_hs, R.string.market_hk_tab, R.string.market_us_tab,
            R.string.market_hgt, R.string.market_fund, R.string.market_bond};

    /** The quote_center_type of the Shanghai/Shenzhen industry boards, each opening its members. */
    private static final int QUOTE_CENTER_INDUSTRIES = 1002;

    /**
     * One slot per pager position. A slot stays null until that page is created or restored.
     */
    private final Fragment[] mPages = new Fragment[PAGE_TYPES.length];
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Industry mode returns without building the pager, so mPager stays null, which
        // refreshData allows for.
        if (getArguments() != null && getArguments().getInt("quote_center_type") == QUOTE_CENTER_INDUSTRIES) {
            return industries(inflater, container);
        }
        View view = inflater.inflate(R.layout.fragment_quotes_center, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String title = getString(PAGE_TITLES[position]);
                // The fund position gets a FundRankFragment; every other position gets a
                // QuotesCenterItemFragment of its page type.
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
                    // Skips null slots, the fund page and pages whose view is not created yet;
                    // only the page at the chosen position is told it is visible.
                    if (mPages[i] instanceof QuotesCenterItemFragment && mPages[i].getView() != null) {
                        ((QuotesCenterItemFragment) mPages[i]).updateVisibleInViewPager(i == position);
                    }
                }
            }
        });
        return view;
    }

    private View industries(LayoutInflater inflater, ViewGroup container) {
        final ListView list = (ListView) inflater.inflate(R.layout.fragment_quotes_center_industries, container, false);
        Map<String, String> params = new HashMap<>();
        // Only CN industry boards are asked for.
        params.put("market", "CN");
        FoundationManager.getInstance().getRequestQueue().get("/stock/quotecenter/industries", params,
                new HostedCallback<ArrayList<IndustryInStock>>(this) {
                    @Override
                    public void onResponse(final ArrayList<IndustryInStock> industries) {
                        // The resource id is 0 because getView inflates its own row layout, so
                        // ArrayAdapter never inflates one.
                        list.setAdapter(new ArrayAdapter<IndustryInStock>(getContext(), 0, industries) {
                            @Override
                            public View getView(int position, View row, ViewGroup parent) {
                                // A recycled row is reused as is; only a missing one is inflated.
                                row = row != null ? row : LayoutInflater.from(getContext()).inflate(R.layout.stock_rank_list_item, parent, false);
                                IndustryInStock industry = getItem(position);
                                ((TextView) row.findViewById(R.id.stock_name)).setText(industry.getName());
                                ((TextView) row.findViewById(R.id.stock_code)).setText(industry.getTopStockName());
                                TextView percent = (TextView) row.findViewById(R.id.column_three);
                                percent.setText(TextFormatter.formatSignedPercent(industry.getPercent()));
                                // The colour follows the sign of the industry's percent, using the
                                // current StockColor scheme.
                                percent.setTextColor(StockColor.getInstance().showColor(industry.getPercent()));
                                return row;
                            }
                        });
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getContext(), StockRankMoreListActivity.class);
                                // 61 is the rank type under which StockRankMoreListActivity treats
                                // extra_industry as the board to list.
                                intent.putExtra("extra_rank_type", 61);
                                // Passed as a Serializable; the activity reads it back with
                                // getSerializableExtra and takes its name as both title and
                                // category.
                                intent.putExtra("extra_industry", industries.get(position));
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        ErrorHandler.handleError(error);
                    }
                }, new MarketParser<ArrayList<IndustryInStock>>("items", new TypeToken<ArrayList<IndustryInStock>>() {
                }.getType()));
        return list;
    }

    @Override
    public void refreshData() {
        // Null in industry mode, or when the current slot has not been filled.
        Fragment page = mPager == null ? null : mPages[mPager.getCurrentItem()];
        // Only item pages refresh here; the fund page is left as it is.
        if (page instanceof QuotesCenterItemFragment) {
            ((QuotesCenterItemFragment) page).manualRefreshing();
        }
    }
}
