/*
 * Shows one market tab of a quotes center: a pull-to-refresh expandable list whose header views
 * depend on the page type, and whose groups are ranking sections. onCreate reads the page type and
 * builds the render kit, the adapter and the colour receiver, and onCreateView inflates the view
 * tree once and reuses it afterwards. The contract's view methods fill the headers, which they
 * find by id inside the list, and add sections to the adapter. Index refreshing is started and
 * stopped around onStart/onStop and pager visibility, but only for page types with a market index.
 * Group expansion is saved per page type and group position.
 */
package com.sollenex.android.stock.quotecenter.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshExpandableListView;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;
import com.sollenex.android.router.BundleReceiver;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.MarginListActivity;
import com.sollenex.android.stock.base.MVPBaseFragment;
import com.sollenex.android.stock.kotlin.OptionStockActivity;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.quotecenter.QuotesCenterRenderKit;
import com.sollenex.android.stock.quotecenter.SingleFragmentActivity;
import com.sollenex.android.stock.quotecenter.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.quotecenter.contracts.QuotesCenterItemContract;
import com.sollenex.android.stock.quotecenter.presenter.QuotesCenterItemPresenter;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.storage.StockStorageHelp;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;

public class QuotesCenterItemFragment extends MVPBaseFragment<QuotesCenterItemPresenter> implements QuotesCenterItemContract.View {

    private static final String TAG = QuotesCenterItemFragment.class.getSimpleName();

    public static final String ARG_PAGE_TYPE = "arg_page_type";
    public static final String ARG_PAGE_TITLE = "arg_page_title";
    /**
     * Page type codes read from ARG_PAGE_TYPE; hasMarketIndex and addHeaderViews branch on them,
     * so HS, US, HK and OC get an index header while HGT gets an info header instead.
     */
    public static final int PAGE_TYPE_HS = 1;
    public static final int PAGE_TYPE_US = 2;
    public static final int PAGE_TYPE_OC = 9;
    public static final int PAGE_TYPE_HK = 3;
    public static final int PAGE_TYPE_GLOBAL = 10;

    public static final int PAGE_TYPE_FUND = 4;
    public static final int PAGE_TYPE_BOND = 5;
    public static final int PAGE_TYPE_HGT = 7;

    public static final int PAGE_TYPE_PRIVATE_FUND = 8;

    /**
     * Kept across view recreation so the inflated list, its headers and its adapter binding are
     * built only once per fragment instance.
     */
    private View mContainerView;

    /**
     * The refreshable ExpandableListView inside the pull-to-refresh wrapper; every header and
     * footer goes on it. It is null until the first onCreateView, so the header and render methods
     * must not run before that.
     */
    @Nullable
    private ListView mListView;

    private PullToRefreshExpandableListView mPullRefreshListView;
    private QuoteRankListAdapter mAdapter;

    /**
     * Inflated once in onCreateView and always added as the last header by addStockView.
     */
    private LinearLayout mStockContainer;
    private RecyclerView mUsTopicRecycler;
    private RecyclerView mTacticRecycler;

    /**
     * Stays HS when no arguments were supplied.
     */
    private int mPageType = PAGE_TYPE_HS;

    /**
     * Attached as a footer only while the adapter has at least one group; see renderStatementBar.
     */
    private View mStatementFooterView;

    private StockColor mStockColor;

    private QuotesCenterRenderKit mUIRenderKit;

    private boolean visibleInViewPager = false;

    private ViewGroup mUSTopicContainerView;

    /**
     * Both values go into the fragment arguments, so they are still there when the system
     * recreates the fragment; onCreate reads the page type back from them.
     */
    public static QuotesCenterItemFragment newInstance(int pageType, String title) {
        QuotesCenterItemFragment fragment = new QuotesCenterItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGE_TYPE, pageType);
        bundle.putString(ARG_PAGE_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStockColor = StockColor.getInstance();
        if (getArguments() != null) {
            mPageType = getArguments().getInt(ARG_PAGE_TYPE);
        }
        if (mPageType == PAGE_TYPE_PRIVATE_FUND) {
            setTitle(getString(R.string.private_fund_factory));
        }
        if (mPageType == PAGE_TYPE_OC) {
            setTitle(getString(R.string.new_otc));
        }

        // Built here rather than in onCreateView so they exist before the list binds the adapter
        // and survive view recreation along with mContainerView.
        mUIRenderKit = new QuotesCenterRenderKit(getContext(), mPageType);
        mAdapter = new QuoteRankListAdapter(getContext());

        // Paired with removeReceiver in onDestroy; without that the router would keep calling into
        // a destroyed fragment.
        Router.getInstance().addReceiver("router://message_stock_color", mColorMessageReceiver);
    }

    /**
     * Lets a pager start index polling only on the visible tab and stop it on the others; pages
     * without a market index ignore the call apart from storing the flag.
     */
    public void updateVisibleInViewPager(boolean visibleInViewPager) {
        this.visibleInViewPager = visibleInViewPager;

        if (hasMarketIndex()) {
            if (visibleInViewPager) {
                mPresenter.startRefreshIndex();
            } else {
                mPresenter.stopRefreshIndex();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On later calls the same tree is returned, but first it is detached from its old parent,
        // because adding a view that still has a parent throws.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_quotes_center_item,
                    container, false);

            mPullRefreshListView = (PullToRefreshExpandableListView) mContainerView.findViewById(R.id.list);
            mListView = mPullRefreshListView.getRefreshableView();
            // The list is passed as parent only so the header gets list layout params;
            // attachToRoot is false because addStockView attaches it as a header.
            mStockContainer = (LinearLayout) inflater.inflate(R.layout.fragment_quotes_center_items_container, mListView, false);
            mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mPresenter.refresh();
                }
            });
            mStatementFooterView = inflater.inflate(R.layout.widget_statement_bar, mListView, false);
            // Headers are added before setAdapter because ListView on older platform versions only
            // accepts headers before an adapter is set.
            addHeaderViews();

            ExpandableListView listView = mPullRefreshListView.getRefreshableView();
            listView.setGroupIndicator(null); // remove arrow
            listView.setAdapter(mAdapter);
            // Runs after setAdapter so the observer and expand listeners are attached to the
            // adapter and list actually in use.
            handleExpandState();
        } else {
            if (mContainerView.getParent() != null) {
                ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
            }
        }

        return mContainerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Header order is fixed: padding, then index and page extras, then the stock container. For
     * example, HK gives padding, indices, action buttons, stock container; HGT gives padding, HGT
     * info, stock container; fund pages get only padding and the stock container.
     */
    private void addHeaderViews() {
        addListTopPadding();
        if (hasMarketIndex()) {
            addMarketIndexView();
            if (mPageType == PAGE_TYPE_HS) {
                addIndustryView();
                addTacticViews();
                addOtherTypesView();
            } else if (mPageType == PAGE_TYPE_US) {
                addUsTacticViews();
            }
        } else if (mPageType == PAGE_TYPE_HGT) {
            addHGTInfoView();
        }

        if (mPageType == PAGE_TYPE_HK) {
            addActionButton();
        }

        addStockView();
    }

    /**
     * Both buttons pass extra_type "hk" so the started screens show the HK variant; the header is
     * added as not selectable.
     */
    private void addActionButton() {
        View actionHeader = LayoutInflater.from(getContext())
                .inflate(R.layout.quotes_center_hk_action, mListView, false);
        mListView.addHeaderView(actionHeader, null, false);
        actionHeader.findViewById(R.id.stock_marginable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MarginListActivity.class);
                intent.putExtra("extra_type", "hk");
                startActivity(intent);
            }
        });
        actionHeader.findViewById(R.id.stock_warrant_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OptionStockActivity.class);
                intent.putExtra("extra_type", "hk");
                startActivity(intent);
            }
        });
    }

    /**
     * A 10dp spacer in the theme background colour; addHeaderView without extra arguments leaves
     * it selectable, unlike the other headers.
     */
    private void addListTopPadding() {
        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ScreenUtils.dipToPx(getContext(), 10.0F)));
        view.setBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_bg, getActivity()));
        mListView.addHeaderView(view);
    }

    private void addHGTInfoView() {
        View hgtInfoView = LayoutInflater.from(getContext())
                .inflate(R.layout.stock_rank_hgt_info_container, mListView, false);
        mListView.addHeaderView(hgtInfoView, null, false);
    }

    private void addMarketIndexView() {
        View indicesView = LayoutInflater.from(getContext()).inflate(R.layout.stock_rank_indices, mListView, false);
        mListView.addHeaderView(indicesView, null, false);
        // The OC index header hides this one cell.
        if (mPageType == PAGE_TYPE_OC) {
            indicesView.findViewById(R.id.row_1_column_3).setVisibility(View.GONE);
        }
    }

    private void addIndustryView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.stock_rank_hs_top_industry, mListView, false);
        view.findViewById(R.id.industry_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("quote_center_type", 1002);
                bundle.putString("quote_center_title", "行情板块");
                // Opens a single-fragment host showing QuotesCenterFragment, configured through
                // the bundle with type code 1002 and a fixed title.
                startActivity(SingleFragmentActivity.createIntent(getContext(), QuotesCenterFragment.class, bundle));
            }
        });
        mListView.addHeaderView(view, null, false);
    }

    private void addOtherTypesView() {
    }

    private void addStockView() {
        mListView.addHeaderView(mStockContainer, null, false);
    }

    private void addTacticViews() {
    }

    private void addUsTacticViews() {
    }

    @Override
    public void renderMarketIndex(ArrayList<StockQuoteV4> quotes) {
        // findViewById searches the list's children, including headers, so this returns null on
        // pages that never added the indices header; the render kit receives that value as is.
        View indexContainer = mListView.findViewById(R.id.indices);
        mUIRenderKit.renderMarketIndex(quotes, indexContainer);
    }

    @Override
    public void renderIndustry(ArrayList<IndustryInStock> quotes) {
        View industryContainer = mListView.findViewById(R.id.industries);
        mUIRenderKit.renderIndustry(quotes, industryContainer);
    }

    @Override
    public void renderHGTInfoView(JsonObject money, JsonObject sh, JsonObject sz,
            JsonObject total) {
        View hgtInfoContainer = mListView.findViewById(R.id.hgt_info);
        mUIRenderKit.renderHGTInfoView(hgtInfoContainer, money, sh, sz, total);
    }

    @Override
    public void clearAdapter() {
        mAdapter.clear();
    }

    @Override
    public void addSection(ArrayList<StockRank> stockRanks, QuoteRenderUtil.RankColumnTitle sortField, String sortDirection) {
        // The footer is re-evaluated after each section so it appears once the first group exists.
        mAdapter.addSection(stockRanks, sortField, sortDirection);
        renderStatementBar();
    }

    /**
     * Adds the footer when groups exist and none is attached, and removes it when groups drop to
     * zero. Example: first addSection makes getGroupCount 1 with 0 footers, so the footer is
     * added; a second addSection finds 1 footer and does nothing. clearAdapter does not call this,
     * so after a clear the footer stays until the next addSection finds zero groups.
     */
    private void renderStatementBar() {
        if (mAdapter.getGroupCount() != 0 &&
                mListView.getFooterViewsCount() <= 0 &&
                mStatementFooterView != null &&
                mListView != null) {
            mListView.addFooterView(mStatementFooterView);
        } else if (mAdapter.getGroupCount() == 0 &&
                mListView.getFooterViewsCount() > 0 &&
                mStatementFooterView != null &&
                mListView != null) {
            mListView.removeFooterView(mStatementFooterView);
        }


    }

    @Override
    public QuotesCenterItemPresenter createPresenter() {
        // Passes this fragment as the contract view together with the page type as it stands when
        // the presenter is created.
        return new QuotesCenterItemPresenter(this, mPageType);
    }

    /**
     * True for HK, HS, US and OC; HGT, fund, bond, global and private fund pages have no index
     * header and no index polling.
     */
    private boolean hasMarketIndex() {
        return mPageType == PAGE_TYPE_HK || mPageType == PAGE_TYPE_HS || mPageType == PAGE_TYPE_US || mPageType == PAGE_TYPE_OC;
    }

    public void updatePullDownAd(String imageUrl) {
    }

    @Override
    public void updateStrategyState(boolean isTacticOpened) {
        if (mContainerView == null) {
        }
    }

    @Override
    public void onRefreshComplete() {
        mPullRefreshListView.onRefreshComplete();
    }

    public void manualRefreshing() {
        // Skipped before the view exists and while a refresh is running, so repeated calls do not
        // restart the pull indicator.
        if (mPullRefreshListView != null && !mPullRefreshListView.isRefreshing())
            mPullRefreshListView.setRefreshing();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart so index polling never outlives the visible lifecycle.
        if (hasMarketIndex()) {
            mPresenter.stopRefreshIndex();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hasMarketIndex()) {
            mPresenter.startRefreshIndex();
        }
    }

    /**
     * Expansion is saved under a key built from page type and group position, so saved state
     * follows the position and not the section content if sections change order.
     */
    private void handleExpandState() {
        final ExpandableListView expandableListView = (ExpandableListView) mPullRefreshListView
                .getRefreshableView();

        // Every adapter change re-applies saved expansion to each group, which is needed because
        // clear and addSection rebuild the groups.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    String expandKey = StockStorageHelp.recordQuoteCenterExpandKey(mPageType, i);
                    // 债券和全球页面默认展开第一个分组，其他按保存的状态展开
                    final boolean shouldDefaultExpandFirstGroup = (mPageType == PAGE_TYPE_BOND || mPageType == PAGE_TYPE_GLOBAL) && i == 0 && !StockStorageHelp.userStorage().contains(expandKey);
                    if (shouldDefaultExpandFirstGroup && !((ExpandableListView)mPullRefreshListView.getRefreshableView()).isGroupExpanded(0)) {
                        ((ExpandableListView)mPullRefreshListView.getRefreshableView()).expandGroup(0);
                    } else if (StockStorageHelp.userStorage().getBoolean(expandKey, false)) {
                        expandableListView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });

        // expandGroup also calls this listener, so restoring state in onChanged rewrites the same
        // true values.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                String expandKey = StockStorageHelp.recordQuoteCenterExpandKey(mPageType, groupPosition);
                StockStorageHelp.userStorage().putBoolean(expandKey ,true);
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                String expandKey = StockStorageHelp.recordQuoteCenterExpandKey(mPageType, groupPosition);
                StockStorageHelp.userStorage().putBoolean(expandKey, false);
            }
        });
    }

    /**
     * 处理色彩变化
     */
    private BundleReceiver mColorMessageReceiver = new BundleReceiver() {
        @Override
        public void onReceive(Bundle bundle) {
            if (mUIRenderKit != null) {
                mUIRenderKit.changeStockColor();
            }
            if (mAdapter != null) {
                mAdapter.changeStockColor();
            }
        }
    };

    @Override
    public void onDestroy() {

        // Unregisters before super.onDestroy so no colour message reaches the fragment during
        // teardown.
        Router.getInstance().removeReceiver(mColorMessageReceiver);

        super.onDestroy();
    }
}
