/*
 * Checks the quotes-center screens under Robolectric, with data from the local server that the
 * StandInAppTest base class exposes as server and polls through await. Small static helpers take
 * the adapter out of a pull-to-refresh list, count a list's rows past its header wrapper and
 * render a group header to read its title. The first test walks every market page of the quotes
 * tab, then follows the more button and the industry header into their lists. The second opens the
 * bond buy-back, US ETF and AH-pair screens, storing the ETF categories in preferences first. The
 * third checks two column-title lookups.
 */
package com.sollenex.android.stock.quotecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.MainActivity;
import com.sollenex.android.R;
import com.sollenex.android.StandInAppTest;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshExpandableListView;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.quotecenter.fragment.FundRankFragment;
import com.sollenex.android.stock.quotecenter.fragment.QuotesCenterFragment;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class QuotesCenterTest extends StandInAppTest {
    /**
     * The rank lists sit inside a pull-to-refresh wrapper, so the inner ExpandableListView is
     * taken from getRefreshableView before its adapter is read.
     */
    private static ExpandableListAdapter ranks(View page, int list) {
        return ((ExpandableListView) ((PullToRefreshExpandableListView) page.findViewById(list)).getRefreshableView()).getExpandableListAdapter();
    }

    private static ListView rows(Activity activity) {
        return ((SNBPullToRefreshListView) activity.findViewById(R.id.sw_list)).getRefreshableView();
    }

    /**
     * A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter whose count
     * includes them, so the wrapped adapter is counted instead. A list with no adapter yet counts
     * as 0, which lets await poll before data loads.
     */
    private static int rowCount(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String title(ExpandableListAdapter ranks, int group) {
        // The adapter builds the group view into a throwaway LinearLayout parent, so the title can
        // be read whether or not the group is on screen.
        View view = ranks.getGroupView(group, true, null, new LinearLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) view.findViewById(R.id.rank_title)).getText().toString();
    }

    @Test
    public void eachMarketPageShowsItsRanksAndMoreOpensTheFullList() throws Exception {
        com.sollenex.android.MainActivityTest.bindMessageService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuotesCenterFragment tab = com.sollenex.android.MainActivityTest.openTab(main, R.string.tab_quotes_center, QuotesCenterFragment.class);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager);
        // One row of expected group titles for each pager page, in page order. Each row's length
        // is also the group count that page must reach.
        String[][] sections = {{"涨幅榜", "跌幅榜", "成交额榜", "换手率榜"}, {"港股涨幅榜", "港股跌幅榜"},
                {"美股涨幅榜", "美股跌幅榜", "ETF"}, {"沪深港通涨幅榜", "沪深港通跌幅榜", "AH股溢价"},
                {"债券型", "指数型", "混合型", "股票型"}, {"国债", "企业债", "可转债", "国债逆回购"}};
        ExpandableListAdapter hs = null;
        View hsPage = null;
        for (int page = 0; page < sections.length; page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
            // Page fragments are found by the android:switcher:<pager id>:<position> tag format
            // that FragmentPagerAdapter gives its pages.
            View view = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            // Page 4 keeps its ranks under a different list id from the other pages.
            final ExpandableListAdapter ranks = ranks(view, page == 4 ? R.id.stock_list : R.id.list);
            final int count = sections[page].length;
            // Groups load asynchronously, so the group count is awaited before any title is read.
            await(() -> ranks.getGroupCount() == count);
            for (int g = 0; g < count; g++) {
                assertEquals(sections[page][g], title(ranks, g));
            }
            if (page == 3) {   // the southbound figures of Shanghai and Shenzhen, each from its own trades
                final View south = view.findViewById(R.id.hgt_info);
                await(() -> ((TextView) south.findViewById(R.id.row_2_column_1).findViewById(R.id.fund_inflow)).getText().length() > 0);
                // Different inflow texts in the two columns show that each column is filled from
                // its own figures.
                assertNotEquals(((TextView) south.findViewById(R.id.row_2_column_1).findViewById(R.id.fund_inflow)).getText().toString(),
                        ((TextView) south.findViewById(R.id.row_2_column_2).findViewById(R.id.fund_inflow)).getText().toString());
            }
            // Only page 0's adapter and view are kept, for the checks after the loop.
            hs = page == 0 ? ranks : hs;
            hsPage = page == 0 ? view : hsPage;
        }
        // The stand-in's three Shanghai/Shenzhen shares, risers first.
        assertEquals(3, hs.getChildrenCount(0));
        // Each adjacent pair is compared, so the children must be in non-increasing order of
        // percentage.
        for (int i = 1; i < 3; i++) {
            assertTrue(((OldPortFolio) hs.getChild(0, i - 1)).getPercentage() >= ((OldPortFolio) hs.getChild(0, i)).getPercentage());
        }

        // The more button lives in the group header, so a header view is built and its button
        // clicked. The intent it starts is read from the activity's shadow instead of being
        // launched.
        hs.getGroupView(0, true, null, new LinearLayout(main)).findViewById(R.id.rank_more).performClick();
        Intent more = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        // The full list must open with rank type 3 and then load the same three shares.
        assertEquals(3, more.getIntExtra(StockRankMoreListActivity.EXTRA_RANK_TYPE, 0));
        final ListView list = rows(Robolectric.buildActivity(StockRankMoreListActivity.class, more).setup().get());
        await(() -> rowCount(list) == 3);

        // The industry header lists the boards; a board lists its members.
        hsPage.findViewById(R.id.industry_header).performClick();
        // The industry list screen is built by hand from the intent that the header click started.
        Activity boards = Robolectric.buildActivity(SingleFragmentActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView industries = (ListView) boards.findViewById(R.id.industry_list);
        await(() -> rowCount(industries) == 3);
        // Clicking the first board must start the member list with rank type 61, and that list
        // must show one row.
        industries.performItemClick(null, 0, 0);
        Intent members = org.robolectric.Shadows.shadowOf(boards).getNextStartedActivity();
        assertEquals(61, members.getIntExtra(StockRankMoreListActivity.EXTRA_RANK_TYPE, 0));
        final ListView board = rows(Robolectric.buildActivity(StockRankMoreListActivity.class, members).setup().get());
        await(() -> rowCount(board) == 1);
    }

    @Test
    public void buyBackEtfAndAhScreensShowTheirLists() throws Exception {
        // The buy-back parser reads the repos the stand-in ranks: Shenzhen first, shortest term first.
        BondBuyBackActivity bond = Robolectric.buildActivity(BondBuyBackActivity.class).setup().get();
        final ExpandableListAdapter repos = ranks(bond.getWindow().getDecorView(), R.id.stock_list);
        await(() -> repos.getGroupCount() == 2);
        assertEquals("深市", title(repos, 0));
        assertEquals("1天", ((OldPortFolio) repos.getChild(0, 0)).getName());
        assertEquals(2, repos.getChildrenCount(1));

        // The US ETF categories the stand-in publishes (stk_cata), as the config loader stores them.
        String config = new Scanner(new URL("http://127.0.0.1:" + server.port() + "/mobile_config/content?type=stk_cata")
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        // The content object of the fetched config is written to the us_etf_category preference
        // before the ETF screen is built, so the screen finds its categories when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("us_etf_category", new JSONObject(config).getJSONObject("content").toString()).commit();
        USETFRankActivity etf = Robolectric.buildActivity(USETFRankActivity.class).setup().get();
        ((ViewPager) etf.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // Fragment index 1 in the manager is taken to be the page just selected on the pager.
        View industries = etf.getSupportFragmentManager().getFragments().get(1).getView();
        final ExpandableListAdapter types = ranks(industries, R.id.stock_list);
        await(() -> types.getGroupCount() == 2);
        assertEquals("科技", title(types, 0));
        // A refresh asks again and renders the new answers in place of the old.
        final boolean[] changed = {false};
        types.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        ((PullToRefreshExpandableListView) industries.findViewById(R.id.stock_list)).setRefreshing();
        // Waiting on both conditions shows that the refresh notified observers and still ended
        // with two groups.
        await(() -> changed[0] && types.getGroupCount() == 2);

        final ListView pairs = rows(Robolectric.buildActivity(HgtAhStockRankMoreListActivity.class).setup().get());
        await(() -> rowCount(pairs) == 1);
    }

    @Test
    public void columnTitlesListedAsStringsAreReadAsArrays() {
        // Both lookups must produce the expected third-column title for the type numbers passed as
        // they stand.
        assertEquals("成交额", QuoteRenderUtil.getRankColumnTitleByType(5, "", RuntimeEnvironment.getApplication()).columnThree);
        assertEquals("七日年化", FundRankFragment.getRankColumnTitleByType(32, RuntimeEnvironment.getApplication(), 12).columnThree);
    }
}
