/*
 * Checks the stock detail sub-pages under Robolectric against the local server from
 * StandInAppTest. Covered are the F10 finance and trade-data tables, the statement pager across a
 * rebuild, the profile, finance and fund tabs, the margin and option lists, the industry
 * comparison screen and the status tabs. follow() opens the F10 page, taps a table title and
 * builds whatever activity the tap starts, using start() to turn an intent into a set-up activity.
 * The Tabs and Posts fragments inflate the detail tab header, so the page classes find the views
 * they use without the full detail screen. Data arrives asynchronously, so most checks wait
 * through await.
 */
package com.sollenex.android.stock.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.widget.ListView;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.StandInAppTest;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.ui.widget.GridLinearLayout;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailF10Page;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailFinancePage;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailFundPage;
import com.sollenex.android.common.ui.widget.FullHeightListView;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.model.F10Table;
import com.sollenex.android.stock.view.TableFixHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest extends StandInAppTest {
    /** Opens the F10 page as the finance / trade-data entries do and taps the titled table's link. */
    private static Activity follow(String symbol, int page, int table) throws Exception {
        // The three routes the table links can resolve to are registered before anything is
        // tapped.
        Router.getInstance().registerRoute("router://stock_financial_data", FinancialDataActivity.class);
        Router.getInstance().registerRoute("router://stock_lhb_data", LHBActivity.class);
        Router.getInstance().registerRoute("router://stock_rzrq_data", RZRQActivity.class);
        // The F10 page is launched from a plain activity. The activity it starts is read from the
        // application's shadow and built by start().
        F10PageFragment.startWithSinglePage(Robolectric.setupActivity(Activity.class), symbol, page, symbol);
        Activity host = start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = (FullHeightListView) host.findViewById(R.id.f10_table_list);
        // Waits until the requested table index has loaded before reading or clicking it.
        await(() -> list.getAdapter().getCount() > table);
        F10Table t = (F10Table) list.getAdapter().getItem(table);
        // The row view is built from the adapter so its title container can be clicked directly.
        list.getAdapter().getView(table, null, list).findViewById(R.id.table_title_container).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link's intent must carry the same symbol in the extra_string_symbol extra.
        assertEquals(symbol, next.getStringExtra("extra_string_symbol"));
        return start(next);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class named by the intent's component is loaded by reflection, so any activity a
        // link starts can be built. That cast is unchecked, hence the suppression.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void financeTableOpensItsStatementByReportDate() throws Exception {
        Activity activity = follow("SH600519", 2, 0);
        TableFixHeaders table = (TableFixHeaders) activity.findViewById(R.id.table);
        await(() -> table.getAdapter() != null);
        // eight quarters, newest first; the first row is the date header
        assertEquals(8, table.getAdapter().getColumnCount());
        // Three rows means the date header plus two data rows.
        assertEquals(3, table.getAdapter().getRowCount());
    }

    /** Whether the page of the statement type, as the pager holds it, shows its table. */
    private static boolean statementShows(FragmentActivity activity, String type) {
        // Only a page whose view exists is checked, and the first page of the given type decides
        // the result. A false result means no page matched or had a view yet, and await keeps
        // polling past it.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && type.equals(page.getArguments().getString(FinancialDataPageFragment.ARG_PAGE_TYPE))) {
                TableFixHeaders table = (TableFixHeaders) page.getView().findViewById(R.id.table);
                return table.getVisibility() == View.VISIBLE && table.getAdapter() != null && table.getAdapter().getColumnCount() > 0;
            }
        }
        return false;
    }

    @Test
    public void statementShowsItsTableAgainAfterRotation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinancialDataActivity.class)
                .putExtra("extra_string_symbol", "SH600519")
                .putExtra("extra_string_type", FinancialDataPageFragment.PAGE_TYPE_GSLRB);
        ActivityController<FinancialDataActivity> controller = Robolectric.buildActivity(FinancialDataActivity.class, intent).setup();
        await(() -> statementShows(controller.get(), FinancialDataPageFragment.PAGE_TYPE_GSLRB));
        // recreate() destroys and rebuilds the activity as a configuration change would. The
        // second wait checks that the rebuilt page shows its table again.
        controller.recreate();
        await(() -> statementShows(controller.get(), FinancialDataPageFragment.PAGE_TYPE_GSLRB));
    }

    @Test
    public void tradeDataOpensLhbPairsAndMarginBalances() throws Exception {
        // SH600519 moved 3% or more on one day of its history: one pair (buying / selling seats)
        ListView lhb = (ListView) follow("SH600519", 3, 0).findViewById(R.id.list_view);
        await(() -> lhb.getAdapter().getCount() == 1);
        // The single list item is itself a List holding the buying and the selling side.
        assertEquals(2, ((java.util.List<?>) lhb.getAdapter().getItem(0)).size());
        ListView rzrq = (ListView) follow("SH600519", 3, 1).findViewById(R.id.list_view);
        await(() -> rzrq.getAdapter().getCount() == 1);
        String[][] rows = ((F10Table) rzrq.getAdapter().getItem(0)).getRowdata();
        assertEquals(10, rows.length);
        // A string comparison of the first column puts row 0 after row 9. That reads as newest
        // first when the column holds dates in a sortable text form.
        assertTrue(rows[0][0].compareTo(rows[9][0]) > 0);
        // a fund that never moved 3%: an empty list
        ListView none = (ListView) follow("SZ161725", 3, 0).findViewById(R.id.list_view);
        // An empty list gives await nothing to wait for, so the test sleeps 300 ms and drains the
        // main looper once before checking that the count is still 0.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, none.getAdapter().getCount());
    }

    /**
     * Collects the text of every TextView under v, depth first and parent before children. A view
     * that is not a group adds only its own text.
     */
    private static void texts(View v, java.util.List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Stands for the detail fragment: its tab header, which holds the pages. */
    public static class Tabs extends ThemedFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
            // The view is inflated without attaching it to the container, as a fragment's returned
            // view must be.
            return inflater.inflate(R.layout.stock_detail_tab, container, false);
        }
    }

    private static ThemedFragment tabs() {
        // Hosts Tabs in a SingleFragmentActivity and returns its first fragment, giving page
        // classes a host whose view holds the tab header.
        Intent intent = SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), Tabs.class, null);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        return (ThemedFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void profileTabRanksTheIndustryAndFinanceTabListsTables() throws Exception {
        ThemedFragment host = tabs();
        // show() fills the host's view. The industry ranking must then hold three rows.
        new StockDetailF10Page(host, new StockQuote("SH601318", "中国平安", 11), false).show();
        ViewGroup ranks = (ViewGroup) host.getView().findViewById(R.id.hydb_chart_wrapper);
        await(() -> ranks.getChildCount() == 3);
        // the industry average first, then the members by earnings per share
        assertEquals("行业平均", ((TextView) ranks.getChildAt(0).findViewById(R.id.stock_name)).getText().toString());
        assertEquals("01", ((TextView) ranks.getChildAt(1).findViewById(R.id.rank)).getText().toString());
        View main = host.getView().findViewById(R.id.zyzb_wrapper);
        // The main-indicators header must carry a report date in yyyy-MM-dd form.
        assertTrue(((TextView) main.findViewById(R.id.title_time)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));

        new StockDetailFinancePage(host, new StockQuote("SH601318", "中国平安", 11)).show();
        await(() -> host.getView().findViewById(R.id.f10_table_list) != null
                && ((ListView) host.getView().findViewById(R.id.f10_table_list)).getAdapter().getCount() == 4);
        // The loading view must be gone once the four tables are listed.
        assertEquals(View.GONE, host.getView().findViewById(R.id.stock_detail_tab_finance_loading_view).getVisibility());
    }

    @Test
    public void fundTabShowsPlatesAndNoneForAFundWithoutIndustry() throws Exception {
        // StockColor is initialised first because StockDetailFundPage is handed the singleton
        // instance.
        StockColor.init(RuntimeEnvironment.getApplication(), new com.sollenex.android.stock.stockcolor.DefaultStockColorConfig());
        ThemedFragment host = tabs();
        new StockDetailFundPage(host, StockColor.getInstance(), new StockQuote("SH600519", "贵州茅台", 11)).bindFundData();
        GridLinearLayout plates = (GridLinearLayout) host.getView().findViewById(R.id.stock_detail_tab_fund_plate_container);
        await(() -> plates.getChildCount() == 1);
        assertEquals("白酒", ((TextView) plates.getChildAt(0).findViewById(R.id.plate_title)).getText().toString());

        // A second, fresh host keeps this fund's views apart from those of the first stock.
        ThemedFragment fund = tabs();
        new StockDetailFundPage(fund, StockColor.getInstance(), new StockQuote("SZ161725", "招商白酒", 13)).bindFundData();
        View content = fund.getView().findViewById(R.id.stock_detail_tab_fund_content_container);
        // The content container turning visible marks the load as done, after which the plate
        // container must be empty.
        await(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) fund.getView().findViewById(R.id.stock_detail_tab_fund_plate_container)).getChildCount());
    }

    private static TableFixHeaders table(Activity activity, int id) {
        // The table sits inside a pull-to-refresh wrapper, and its refreshable view is the
        // TableFixHeaders.
        return ((com.sollenex.android.stock.view.PullToRefreshTableFixHeaderView) activity.findViewById(id)).getRefreshableView();
    }

    @Test
    public void marginListOfTheAreaAndOptionsOfTheStockPagedByVolume() throws Exception {
        Intent us = new Intent(RuntimeEnvironment.getApplication(), com.sollenex.android.stock.MarginListActivity.class).putExtra("extra_type", "US");
        TableFixHeaders margin = table(Robolectric.buildActivity(com.sollenex.android.stock.MarginListActivity.class, us).setup().get(), R.id.margin_list_view);
        await(() -> margin.getAdapter().getRowCount() == 3);

        Intent hk = new Intent(RuntimeEnvironment.getApplication(), com.sollenex.android.stock.kotlin.OptionStockActivity.class).putExtra("extra_symbol", "00700");
        Activity options = Robolectric.buildActivity(com.sollenex.android.stock.kotlin.OptionStockActivity.class, hk).setup().get();
        TableFixHeaders rows = table(options, R.id.optionListView);
        // The first page holds 20 rows. After setPageIndex(2) and requestData() the table must
        // hold 40, so the second page is added to the first rather than replacing it.
        await(() -> rows.getAdapter().getRowCount() == 20);
        assertEquals(View.GONE, options.findViewById(R.id.emptyView).getVisibility());
        ((com.sollenex.android.stock.kotlin.OptionStockActivity) options).setPageIndex(2);
        ((com.sollenex.android.stock.kotlin.OptionStockActivity) options).requestData();
        await(() -> rows.getAdapter().getRowCount() == 40);

        // The Hong Kong intent is copied with only the symbol changed. This symbol must end with
        // the empty view shown.
        Intent none = new Intent(hk).putExtra("extra_symbol", "AAPL");
        Activity empty = Robolectric.buildActivity(com.sollenex.android.stock.kotlin.OptionStockActivity.class, none).setup().get();
        await(() -> empty.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void marginListDrawsItsMarginsInPercent() throws Exception {
        Intent us = new Intent(RuntimeEnvironment.getApplication(), com.sollenex.android.stock.MarginListActivity.class).putExtra("extra_type", "US");
        TableFixHeaders margin = table(Robolectric.buildActivity(com.sollenex.android.stock.MarginListActivity.class, us).setup().get(), R.id.margin_list_view);
        await(() -> margin.getAdapter().getRowCount() == 3);
        // The test does not pick out the margin column, so each column of row 0 is rendered and
        // its texts gathered. Either 25.00% or 30.00% among them passes.
        java.util.List<String> cells = new java.util.ArrayList<>();
        for (int column = 0; column < margin.getAdapter().getColumnCount(); column++) {
            texts(margin.getAdapter().getView(0, column, null, margin), cells);
        }
        assertTrue(cells.toString(), cells.contains("25.00%") || cells.contains("30.00%"));
    }

    @Test
    public void industryComparisonEndsItsProgressOnError() throws Exception {
        Bundle args = new Bundle();
        // The test expects this symbol's request to fail. The progress dialog must be up right
        // after setup and then close.
        args.putParcelable(IndustryComparisonFragment.EXTRA_STOCK, new StockQuote("NOPE", "?", 11));
        Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), IndustryComparisonFragment.class, args)).setup();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void industryComparisonWithoutAStockFinishesAndCloses() {
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), IndustryComparisonFragment.class, null));
        // a screen finished on its way up is never made visible, so no visible() here
        controller.create().start().postCreate(null).resume();
        // Without its stock argument, the fragment must finish the activity during start-up. The
        // controller then runs the rest of the lifecycle down to destroy.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /** Stands for the detail fragment's status list, with its tab header. */
    public static class Posts extends ThemedFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
            com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView list = new com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView(getContext());
            // The tab header goes in as a list header, so status rows start at index
            // getHeaderViewsCount() of the adapter.
            list.getRefreshableView().addHeaderView(inflater.inflate(R.layout.stock_detail_tab, null));
            return list;
        }
    }

    @Test
    public void newsAndNoticesTabsShowOnlyTheirOwnStatuses() throws Exception {
        com.sollenex.stub.api.CommunityArea community = server.area(com.sollenex.stub.api.CommunityArea.class);
        for (String symbol : new String[]{"SH600519", "SH601318"}) {
            // Each symbol gets one news post, one notice post and one discussion post. Each tab
            // must list only its own kind, exactly once.
            long news = community.post(3, "news", null, "$x(" + symbol + ")$ 新闻一则", "自选股新闻");
            long notice = community.post(3, "notice", null, "$x(" + symbol + ")$ 公告一则", "公告");
            community.post(2, "b", null, "$x(" + symbol + ")$ 讨论", "android");
            for (int tab : new int[]{R.string.stock_tab_news, R.string.stock_tab_notice}) {
                Intent intent = SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), Posts.class, null);
                FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
                ThemedFragment host = (ThemedFragment) activity.getSupportFragmentManager().getFragments().get(0);
                // Drains pending main-thread work so the fragment's view is in place before the
                // bundle uses it.
                ShadowLooper.idleMainLooper();
                com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView list = (com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView) host.getView();
                StockDetailStatusBundle bundle = new StockDetailStatusBundle(host, activity, list, new StockQuote(symbol, symbol, 11));
                // The tab is selected by its displayed title, then its data is requested with an
                // empty argument.
                bundle.updateTabTitle(activity.getString(tab));
                bundle.requestDataOfCurrentTab("");
                ListView rows = list.getRefreshableView();
                // Rows are counted without the header and footer views, and exactly one status
                // must remain.
                await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
                assertEquals(tab == R.string.stock_tab_news ? news : notice,
                        ((com.sollenex.android.community.model.Status) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getStatusId());
            }
        }
    }

    @Test
    public void postsTabShowsTheStocksStatusesHotThenNew() throws Exception {
        com.sollenex.stub.api.CommunityArea community = server.area(com.sollenex.stub.api.CommunityArea.class);
        // Two posts name SH600000 and one names another symbol, so exactly two statuses must be
        // listed.
        long older = community.post(1, "a", null, "$茅台(SH600000)$ 旧帖", "android");
        long newer = community.post(2, "b", null, "$茅台(SH600000)$ 新帖", "android");
        community.post(2, "b", null, "$平安(SH601318)$ 别的", "android");
        Intent intent = SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), Posts.class, null);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        ThemedFragment host = (ThemedFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ShadowLooper.idleMainLooper();
        com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView list = (com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView) host.getView();
        StockDetailStatusBundle posts = new StockDetailStatusBundle(host, activity, list, new StockQuote("SH600000", "浦发银行", 11));
        posts.updateTabTitle(activity.getString(R.string.stock_tab_posts));
        posts.requestDataOfCurrentTab("");
        ListView rows = list.getRefreshableView();
        await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        // Switching to the new ordering must put the newer post first and the older one second.
        rows.findViewById(R.id.status_list_bar_new_posts).performClick();
        await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2
                && ((com.sollenex.android.community.model.Status) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getStatusId() == newer);
        assertEquals(older, ((com.sollenex.android.community.model.Status) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 1)).getStatusId());
        // the hot / new bar is the last header row: tapping it opens nothing, a status row opens the status
        int bar = rows.getHeaderViewsCount() - 1;
        // The adapter's own item id is passed, matching what the list would report for that
        // position.
        rows.performItemClick(null, bar, rows.getAdapter().getItemId(bar));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        rows.performItemClick(null, bar + 1, rows.getAdapter().getItemId(bar + 1));
        assertEquals(com.sollenex.android.community.StatusDetailActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
