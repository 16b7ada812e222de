/*
 * Robolectric tests drive the stock detail screen end to end against the servers reached through
 * the superclass's server field and its push service, running the main looper until asynchronous
 * answers reach the views. Most tests open the screen through the router with a stock link (open),
 * wait for a current price, then act on views found by their text (findText, click, findList) and
 * assert on the views or on the intents the screen starts. Every wait goes through until, which
 * allows 200 rounds of 50 ms, about ten seconds, before failing. The two tests that set a login
 * session or a broker account reset it at their end.
 */
package com.sollenex.android.stock.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.MainActivity;
import com.sollenex.android.MainActivityTest;
import com.sollenex.android.R;
import com.sollenex.android.StandInPushTest;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.stock.stockdetail.shortcutorder.PositionDataCard;
import com.sollenex.android.trade.LimitOrderFragment;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.trade.model.Transaction;
import com.sollenex.android.trade.model.TrustDeed;
import com.sollenex.android.community.model.Status;
import com.sollenex.stub.api.CommunityArea;
import com.sollenex.stub.api.TradeArea;
import com.sollenex.android.common.ui.widget.FloatingActionMenu;
import com.sollenex.android.router.Router;
import com.sollenex.android.search.StockSearchActivity;
import com.sollenex.android.stock.kotlin.OptionStockActivity;
import com.sollenex.android.stock.view.PullToRefreshTableFixHeaderView;
import com.sollenex.android.stock.view.TableFixHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

/** The stock detail screen against the stand-in API and push servers. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailActivityTest extends StandInPushTest {
    /**
     * Each round sleeps 50 ms and then runs the main looper's pending tasks, so responses from
     * background threads get applied to the views before the next check.
     */
    static void until(BooleanSupplier done) throws Exception {
        // The condition is checked before each sleep, so a supplier that already holds costs no
        // sleep at all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The supplier is evaluated once more rather than reusing the loop's last answer, so a
        // condition that held and then lapsed fails here.
        assertTrue(done.getAsBoolean());
    }

    /** Taps the view until done holds: the list drops a tap while it still loads, and a user taps again. */
    private static void tapUntil(View view, BooleanSupplier done) throws Exception {
        // Because || short-circuits, a tap happens only while done is false, one tap per round. A
        // tap that reaches no click listener returns false, which also ends the wait.
        until(() -> done.getAsBoolean() || !view.performClick());
    }

    /**
     * Routing the link and reading the intent it started copies how a tapped link reaches the
     * screen. Robolectric only records started activities, so the activity is then built by hand
     * from that intent. The controller is returned so callers can pause, stop and destroy it.
     */
    private ActivityController<StockDetailActivity> open(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.bindMessageService();
        // The test fails here if the router reports false for the link, before
        // getNextStartedActivity is read.
        assertTrue(Router.getInstance().open(app, url));
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<StockDetailActivity> c = Robolectric.buildActivity(StockDetailActivity.class, intent).create();
        // A null saved state mirrors a fresh launch; visible attaches the window so views get laid
        // out.
        c.start().postCreate(null).resume().visible();
        // Runs the tasks posted during create and resume.
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * The cast needs the id to name a TextView in the tree; any other view type throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * One walk through the screen: the name in the action bar, the small chart's label, a price
     * moved by pushed ticks, then following and unfollowing from the floating menu.
     */
    @Test
    public void aStockLinkShowsItsMovingQuoteAndChartAndFollowsAndUnfollows() throws Exception {
        StockDetailActivity a = open("https://mainsite.example/S/SH600519").get();
        // A non-empty current price marks the first quote as applied; later lookups rely on it.
        until(() -> !text(a.getWindow().getDecorView(), R.id.stock_current_price).isEmpty());
        View root = a.getWindow().getDecorView();
        assertEquals("贵州茅台", text(root, R.id.action_bar_stock_name));
        // The quote fragment sits in the child fragment manager of the stock_detail_fragment
        // fragment, not in the activity's own manager.
        QuoteFragment quote = (QuoteFragment) a.getSupportFragmentManager().findFragmentById(R.id.stock_detail_fragment)
                .getChildFragmentManager().findFragmentById(R.id.quote_view);
        assertNotNull(quote.getSmallChartFragment().getView());
        // the chart shows its prices to the cent, the stock's tick
        com.sollenex.android.stockchart.fragment.ChartFragment chart = quote.getSmallChartFragment();
        // Drawing needs both chart data and a measured overlay; the overlay is drawn onto an
        // off-screen bitmap of its own size, and the label is read only after that draw.
        until(() -> chart.stockChartView.getDataSize() > 0 && chart.overlayView.getWidth() > 0);
        chart.overlayView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                chart.overlayView.getWidth(), chart.overlayView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        String label = text(chart.rootView, R.id.small_chart_data_indicator_label_view);
        // The label must hold two prices with exactly two decimals, e.g. "均价:1700.25  最新:1701.00 "
        // followed by more text, with two spaces between the prices.
        assertTrue(label, label.matches("均价:\\d+\\.\\d\\d  最新:\\d+\\.\\d\\d .*"));
        String first = text(root, R.id.stock_current_price);
        until(() -> !text(root, R.id.stock_current_price).equals(first));   // pushed ticks move it

        FloatingActionMenu menu = root.findViewById(R.id.floating_action_view);
        // The menu label appears only once the menu has been filled in; click climbs from the
        // label to the view that takes the tap.
        until(() -> findText(menu, "加自选") != null);
        click(findText(menu, "加自选"));
        until(() -> findText(menu, "已关注") != null);
        click(findText(menu, "已关注"));
        // The tap on the followed label shows a popup, read back as the latest popup window; its
        // list is found by walking its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        items.performItemClick(null, items.getCount() - 1, 0);   // 取消关注
        // The add label coming back proves the unfollow was applied.
        until(() -> findText(menu, "加自选") != null);
    }

    /** From the watchlist's search to the stock's detail page, as the watchlist opens it. */
    private static ActivityController<StockDetailActivity> fromWatchlist(MainActivity home, String query) throws Exception {
        // The search button starts the search screen for a result, so the intent is read from the
        // started-for-result record.
        home.findViewById(R.id.action_search).performClick();
        Intent searching = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<StockSearchActivity> search = Robolectric.buildActivity(StockSearchActivity.class, searching);
        // The calling activity is set before setup so the search screen sees itself started for a
        // result and can return one.
        shadowOf(search.get()).setCallingActivity(home.getComponentName());
        ListView results = (ListView) search.setup().get().findViewById(R.id.search_result_list);
        ((TextView) search.get().findViewById(R.id.search_input_text)).setText(query);
        // The query must match exactly one row; a query matching more rows would time out here.
        until(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        // Handing the search screen's result intent back to home with RESULT_OK makes home start
        // the detail page, read just below.
        shadowOf(home).receiveResult(searching, android.app.Activity.RESULT_OK, shadowOf(search.get()).getResultIntent());
        ActivityController<StockDetailActivity> c = Robolectric.buildActivity(StockDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // the menu answers taps once the quote is shown
        until(() -> !text(c.get().getWindow().getDecorView(), R.id.stock_current_price).isEmpty()
                && (findText(c.get().findViewById(R.id.floating_action_view), "加自选") != null
                || findText(c.get().findViewById(R.id.floating_action_view), "已关注") != null));
        return c;
    }

    /**
     * Collects, depth first, the texts of shown views with the stockName id into the given set and
     * returns that same set. Passing a TreeSet makes toString sorted, e.g. "[a, b]". isShown
     * leaves hidden rows out.
     */
    private static java.util.Set<String> watchlist(View root, java.util.Set<String> names) {
        if (root.getId() == R.id.stockName && root.isShown()) names.add(((TextView) root).getText().toString());
        // The instanceof test in the loop condition makes a leaf view skip the loop entirely.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            watchlist(((android.view.ViewGroup) root).getChildAt(i), names);
        }
        return names;
    }

    /**
     * Runs the same follow sequence twice, first as a guest and then as a logged-in user, and
     * expects the same single-entry watchlist each time.
     */
    @Test
    public void whatAGuestAndAUserFollowOnDetailPagesIsTheirWatchlist() throws Exception {
        MainActivityTest.bindMessageService();
        // A null user means no login, so that pass runs as a guest.
        for (String user : new String[]{null, "ann"}) {
            if (user != null) {
                // Registers an account on the server and logs in through AccountApi. Only
                // successful answers are recorded, so a failed login times out the wait below.
                server.area(com.sollenex.stub.api.AccountArea.class).addUser(user, "86", "13900000000", "pw");
                List<Object> answers = new ArrayList<>();
                com.sollenex.android.account.AccountApi.getInstance().loginByPassword(user, "pw", null, new ResponseListener<com.sollenex.android.account.model.LoginResult>() {
                    public void onResponse(com.sollenex.android.account.model.LoginResult r) {
                        answers.add(r);
                    }

                    public void onErrorResponse(RequestError error) {
                    }
                });
                until(() -> !answers.isEmpty());
                // The token and user id from the login answer are saved as the current account, so
                // the pages built next act as that user.
                com.sollenex.android.common.account.AccountInfo info = new com.sollenex.android.common.account.AccountInfo();
                info.accessToken = ((com.sollenex.android.account.model.LoginResult) answers.get(0)).accessToken;
                info.userId = ((com.sollenex.android.account.model.LoginResult) answers.get(0)).user.userId;
                SessionManager.AccountManager.getInstance().saveAccount(info);
            }
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            // The first pass over SH600519 follows it, 00700 is followed next, and the second
            // SH600519 pass finds it followed and unfollows it, leaving only 00700's name.
            for (String query : new String[]{"SH600519", "00700", "SH600519"}) {   // follow two, unfollow the first
                // Home is stopped while the detail page is in front and restarted after it closes,
                // the order a real back stack gives.
                home.pause().stop();
                ActivityController<StockDetailActivity> c = fromWatchlist(home.get(), query);
                View menu = c.get().findViewById(R.id.floating_action_view);
                // Which label shows decides both which one is tapped and which one must appear
                // afterwards: a followed stock must return to the add label.
                boolean following = findText(menu, "已关注") != null;
                if (following) {
                    click(findText(menu, "已关注"));
                    ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
                    items.performItemClick(null, items.getCount() - 1, 0);   // 取消关注
                } else {
                    click(findText(menu, "加自选"));
                }
                until(() -> findText(menu, following ? "加自选" : "已关注") != null);
                c.pause().stop().destroy();
                home.restart().resume();
            }
            // The watchlist is walked afresh on each poll, and it must hold exactly one name.
            until(() -> watchlist(home.get().getWindow().getDecorView(), new java.util.TreeSet<>()).toString().equals("[腾讯控股]"));
            home.pause().stop().destroy();
        }
        // Clears the login so the user does not carry into other tests.
        SessionManager.clearSession();
    }

    /** The stock's detail page with the tab of that title tapped. */
    private StockDetailActivity tab(String symbol, String title) throws Exception {
        // A current price shows that the stock's type is known and its tabs are built, so the tab
        // can then be looked up by its title.
        StockDetailActivity a = open("https://mainsite.example/S/" + symbol).get();
        until(() -> !text(a.getWindow().getDecorView(), R.id.stock_current_price).isEmpty());   // the tabs of its type are set
        View tabs = a.findViewById(R.id.tab_indicator_view_1);
        click(findText(tabs, title));
        return a;
    }

    /**
     * For each of two stocks, opens the reports tab and checks that the rating and earnings blocks
     * show and that a report row's title leads with the stock's name and opens as a status.
     */
    @Test
    public void theReportsTabShowsRatingsForecastsAndReportsThatOpenAsStatuses() throws Exception {
        for (String symbol : new String[]{"SH600519", "SH601318"}) {
            StockDetailActivity a = tab(symbol, "研报");
            // The loading view is looked up on every poll because it may not exist until the tab's
            // content is inflated.
            until(() -> a.findViewById(R.id.stock_detail_report_tab_loading_view) != null
                    && a.findViewById(R.id.stock_detail_report_tab_loading_view).getVisibility() == View.GONE);
            ListView reports = a.findViewById(R.id.stock_detail_report_tab_list_view);
            assertEquals(View.VISIBLE, a.findViewById(R.id.reportRateViewWrapper).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.reportEarnViewWrapper).getVisibility());
            // With header views, the list's adapter positions count the headers too, so position
            // getHeaderViewsCount is the first report row; with one header that is position 1.
            View row = reports.getAdapter().getView(reports.getHeaderViewsCount(), null, reports);
            String title = text(row, R.id.contentView);
            // The title must begin with the stock name from the action bar followed by a
            // full-width colon.
            assertTrue(title, title.startsWith(text(a.getWindow().getDecorView(), R.id.action_bar_stock_name) + "："));
            row.findViewById(R.id.itemWrapper).performClick();   // the report opens as its status
            // The status screen is built from the intent the row tap started.
            com.sollenex.android.community.StatusDetailActivity status = Robolectric.buildActivity(
                    com.sollenex.android.community.StatusDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            // The status text loads asynchronously, so it is null-checked before the suffix test.
            until(() -> status.status.getText() != null && status.status.getText().endsWith(title));
        }
    }

    /**
     * Compares the index price in the main screen's ticker with the same index's detail page after
     * both have moved.
     */
    @Test
    public void theWatchlistsTickerAndAnIndexDetailShowOneMovingPrice() throws Exception {
        MainActivityTest.bindMessageService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View watchlist = main.get().getWindow().getDecorView();
        TextView index = (TextView) ((android.view.ViewGroup) watchlist.findViewById(R.id.stock_index_quote_view)).getChildAt(0);
        // Waits until the first ticker view's text no longer contains "\n0.00 ".
        until(() -> !index.getText().toString().contains("\n0.00 "));
        String first = index.getText().toString();
        until(() -> {   // the ticker refreshes as time goes on
            // Advancing the looper's clock by one second runs delayed tasks, such as a periodic
            // refresh, that a plain idle would leave waiting.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return !index.getText().toString().equals(first);
        });
        // The price is the second whitespace-separated token of the text, e.g. "name\n3050.12
        // +0.30%" gives 3050.12.
        double ticker = Double.parseDouble(index.getText().toString().split("\\s")[1]);

        // The detail page opened matches the index the ticker shows: SH000001 when the label
        // starts with 上证指数, otherwise .DJI.
        String symbol = index.getText().toString().startsWith("上证指数") ? "SH000001" : ".DJI";
        ActivityController<StockDetailActivity> detail = open("https://mainsite.example/S/" + symbol);
        View root = detail.get().getWindow().getDecorView();
        until(() -> !text(root, R.id.stock_current_price).isEmpty());
        String shown = text(root, R.id.stock_current_price);
        until(() -> !text(root, R.id.stock_current_price).equals(shown));   // pushed ticks move it
        // the same walk a moment later: a few ticks away, where two walks were apart by the open's gap
        assertEquals(ticker, Double.parseDouble(text(root, R.id.stock_current_price)), ticker * 0.002);
        detail.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * Posting EventChartFullScreen on the default EventBus makes the screen start the full-screen
     * chart for a result.
     */
    @Test
    public void theFullScreenChartOpensOnTheListAndItsPeriodComesBack() throws Exception {
        ActivityController<StockDetailActivity> c = open("https://mainsite.example/S/SH600519");
        StockDetailActivity a = c.get();
        until(() -> !text(a.getWindow().getDecorView(), R.id.stock_current_price).isEmpty());
        org.greenrobot.eventbus.EventBus.getDefault().post(new QuoteFragment.EventChartFullScreen());
        Intent big = shadowOf(a).getNextStartedActivityForResult().intent;
        // The list carries only the one stock shown, and the index 0 points at it.
        assertEquals(1, big.getParcelableArrayListExtra("extra.stock_list").size());
        assertEquals(0, big.getIntExtra("extra.stock_index", -1));
        // The result copies the request's extras and adds a chart period; the idle runs whatever
        // handling the result posts.
        shadowOf(a).receiveResult(big, android.app.Activity.RESULT_OK, new Intent(big).putExtra("extra.chart_period", "week"));
        ShadowLooper.idleMainLooper();
        // Both the activity and its small chart must adopt the returned period.
        assertEquals("week", a.getSelectedChartPeriod());
        QuoteFragment quote = (QuoteFragment) a.getSupportFragmentManager().findFragmentById(R.id.stock_detail_fragment)
                .getChildFragmentManager().findFragmentById(R.id.quote_view);
        assertEquals("week", quote.getSmallChartFragment().getPeriod());
        c.pause().stop().destroy();
    }

    @Test
    public void anUnknownSymbolShowsTheExitStatus() throws Exception {
        // For a symbol the server does not know, the deal status field must show the exit text.
        ActivityController<StockDetailActivity> c = open("https://mainsite.example/S/ZZ000000");
        StockDetailActivity a = c.get();
        until(() -> !text(a.getWindow().getDecorView(), R.id.deal_status).isEmpty());
        assertEquals(a.getString(R.string.deal_status_exit), text(a.getWindow().getDecorView(), R.id.deal_status));
        c.pause().stop().destroy();
    }

    /**
     * Opens a broker account, places a limit buy from the quick trade panel, and follows it
     * through open orders, position and fill history.
     */
    @Test
    public void theQuickTradePanelPlacesALimitOrderForTheStockShown() throws Exception {
        TradeArea broker = server.area(TradeArea.class);
        broker.deposit(broker.openAccount("U500", "112233"), "USD", 100000);
        List<Object> answers = new ArrayList<>();
        // Errors are recorded as well, so the wait ends on either answer; an error then fails the
        // BrokerAccount cast below.
        ResponseListener<Object> listener = new ResponseListener<Object>() {
            public void onResponse(Object response) {
                answers.add(response);
            }

            public void onErrorResponse(RequestError error) {
                answers.add(error);
            }
        };
        // The raw cast lets the Object-typed listener stand in for the listener type the call
        // expects.
        TradeApi.refreshAccessToken("write_access_token", "U500", "112233", (ResponseListener) listener);
        until(() -> !answers.isEmpty());
        // The account from the token answer becomes the current broker account, which the panel's
        // requests use.
        SessionManager.AccountManager.getInstance().setAccount((BrokerAccount) answers.get(0));

        ActivityController<StockDetailActivity> c = open("https://mainsite.example/S/AAPL");
        StockDetailActivity a = c.get();
        View root = a.getWindow().getDecorView();
        until(() -> !text(root, R.id.stock_current_price).isEmpty());
        // The panel is visible only with a broker account set above.
        assertEquals(View.VISIBLE, root.findViewById(R.id.shortcut_trade_layout).getVisibility());
        root.findViewById(R.id.indicatorTrade).performClick();
        until(() -> a.getSupportFragmentManager().findFragmentById(R.id.order_full_order_fragment) instanceof LimitOrderFragment);
        LimitOrderFragment form = (LimitOrderFragment) a.getSupportFragmentManager().findFragmentById(R.id.order_full_order_fragment);
        until(() -> form.currentPrice > 0);
        // The limit is 90% of the current price, truncated to whole units: 150.70 gives 135.63,
        // entered as 135.
        int limit = (int) (form.currentPrice * 0.9);
        form.priceInput.getEditText().setText(String.valueOf(limit));
        form.amountInput.getEditText().setText("10");
        // Cleared so the wait below can only see a dialog raised by the buy tap.
        ShadowDialog.reset();
        form.getView().findViewById(R.id.order_buy_button).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ((CommonDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        until(() -> a.getString(R.string.tip_order_success).equals(ShadowToast.getTextOfLatestToast()));

        root.findViewById(R.id.indicatorOrderList).performClick();   // the panel's open orders
        ListView open = root.findViewById(R.id.orderListView);
        // The order is read at adapter position 1, not 0, and the wait asks for more than two
        // rows.
        until(() -> open.getCount() > 2);
        TrustDeed order = (TrustDeed) open.getAdapter().getItem(1);
        assertEquals("AAPL", order.getSymbol());
        assertEquals("LMT", order.getOtype());
        assertTrue(order.isRevokeable());

        // The server's price drops to one below the buy limit.
        broker.setPrice("AAPL", limit - 1);   // fills it
        root.findViewById(R.id.indicatorPosition).performClick();
        PositionDataCard held = root.findViewById(R.id.holdAmountCard);
        // The holding must match the 10 entered in the amount field.
        until(() -> "10".equals(held.getSubheadText().getText().toString()));
        root.findViewById(R.id.indicatorHistory).performClick();
        // The fills list is found by walking the listContainer view.
        ListView fills = findList(root.findViewById(R.id.listContainer));
        until(() -> fills.getCount() > 2);
        assertEquals("BUY", ((Transaction) fills.getItemAtPosition(1)).getAction());
        c.pause().stop().destroy();
        // Clears the broker account so it does not carry into other tests.
        SessionManager.AccountManager.getInstance().setAccount(null);
    }

    /**
     * Seeds two posts mentioning the stock, then checks the posts bar's labels, newest-first
     * ordering, a refetch when returning to hot posts, and the search button's intent.
     */
    @Test
    public void thePostsBarSwitchesHotAndNewAndItsSearchButtonOpensTheSearch() throws Exception {
        CommunityArea community = server.area(CommunityArea.class);
        community.post(7, "bob", null, "older on $贵州茅台(SH600519)$", "web");
        community.post(7, "bob", null, "newer on $贵州茅台(SH600519)$", "web");
        ActivityController<StockDetailActivity> c = open("https://mainsite.example/S/SH600519");
        StockDetailActivity a = c.get();
        View root = a.getWindow().getDecorView();
        until(() -> findText(root, a.getString(R.string.stock_tab_posts)) != null);
        click(findText(root, a.getString(R.string.stock_tab_posts)));
        until(() -> root.findViewById(R.id.status_list_bar_search) != null && root.findViewById(R.id.status_list_bar_search).getWidth() > 0);
        assertEquals(a.getString(R.string.stock_tab_hot_posts), text(root, R.id.status_list_bar_hot_posts));
        assertEquals(a.getString(R.string.stock_tab_new_posts), text(root, R.id.status_list_bar_new_posts));
        // The list is reached three parents up from the search button, so the bar's nesting must
        // stay as laid out.
        ListView list = (ListView) root.findViewById(R.id.status_list_bar_search).getParent().getParent().getParent();
        // Rows are counted without headers and footers; both seeded posts must be there.
        until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        tapUntil(root.findViewById(R.id.status_list_bar_new_posts),   // newest first
                () -> ((Status) list.getItemAtPosition(list.getHeaderViewsCount())).getText().startsWith("newer"));
        // A third post is added between the two taps, so the count of three shows that hot posts
        // were fetched again rather than reused.
        community.post(7, "bob", null, "newest on $贵州茅台(SH600519)$", "web");
        tapUntil(root.findViewById(R.id.status_list_bar_hot_posts),   // hot again, fetched anew
                () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);

        root.findViewById(R.id.status_list_bar_search).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        // The search must be for posts on this stock: StatusSearchActivity with the symbol in its
        // extra.
        assertEquals(StatusSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("SH600519", search.getStringExtra(StatusSearchActivity.EXTRA_SYMBOL));
        c.pause().stop().destroy();
    }

    @Test
    public void theTradeButtonOpensTheOrderFormForTheStock() throws Exception {
        // The trade label in the floating menu must open the order form with the symbol filled in.
        ActivityController<StockDetailActivity> c = open("https://mainsite.example/S/AAPL");
        View root = c.get().getWindow().getDecorView();
        FloatingActionMenu menu = root.findViewById(R.id.floating_action_view);
        until(() -> findText(menu, "交易") != null && !text(root, R.id.stock_current_price).isEmpty());
        click(findText(menu, "交易"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OrderFullActivity order = Robolectric.buildActivity(OrderFullActivity.class, intent).setup().visible().get();
        // The order search input must end with a space and the symbol.
        until(() -> text(order.getWindow().getDecorView(), R.id.order_search_input).endsWith(" AAPL"));
        c.pause().stop().destroy();
    }

    @Test
    public void aWarrantFromTheStocksWarrantListOpensWithItsQuote() throws Exception {
        // Opens the warrant list from the floating menu's extra actions, taps the first warrant,
        // and checks its detail page.
        ActivityController<StockDetailActivity> stock = open("https://mainsite.example/S/00700");
        StockDetailActivity a = stock.get();
        FloatingActionMenu menu = a.findViewById(R.id.floating_action_view);
        until(() -> findText(menu, "更多") != null && !text(a.getWindow().getDecorView(), R.id.stock_current_price).isEmpty());
        click(findText(menu, "更多"));
        // The popup's first item is tapped.
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);   // 相关权证
        ActivityController<OptionStockActivity> options = Robolectric.buildActivity(OptionStockActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TableFixHeaders table = ((PullToRefreshTableFixHeaderView) options.get().findViewById(R.id.optionListView)).getRefreshableView();
        until(() -> table.getAdapter().getRowCount() > 0);
        // Rows have no size until measured and laid out, so without this the touch below would
        // land on nothing; 450 by 500 pixels is enough for the header and a first row.
        table.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 450, 500);
        // Row -1 is the header row as the adapter reports it; one pixel below it lands in the
        // first warrant's row, e.g. a 40-pixel header gives y 41.
        int y = table.getAdapter().getHeight(-1) + 1;   // the first warrant's row
        table.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, y, 0));
        // A down at time 0 and an up 10 ms later at the same point form a tap.
        table.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, y, 0));
        ActivityController<StockDetailActivity> c = Robolectric.buildActivity(StockDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View root = c.get().getWindow().getDecorView();
        until(() -> !text(root, R.id.stock_current_price).isEmpty() && !text(root, R.id.deal_status).isEmpty());
        // The detail page's name must match the first row's data, and its price and status must
        // show a live quote.
        assertEquals(((OptionStockActivity.DataAdapter) table.getAdapter()).getData().get(0).getName(), text(root, R.id.action_bar_stock_name));
        assertTrue(Double.parseDouble(text(root, R.id.stock_current_price)) > 0);
        assertTrue(!a.getString(R.string.deal_status_exit).equals(text(root, R.id.deal_status)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.stock_info_layout).getVisibility());   // open, high, low ...
        c.pause().stop().destroy();
        options.pause().stop().destroy();
        stock.pause().stop().destroy();
    }

    @Test
    public void withoutAStockTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class);
        // An intent naming no stock makes the screen finish during setup.
        assertTrue(Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Depth-first search returning the first view whose whole text equals s; the view itself is
     * checked before its children, and null means no match.
     */
    static View findText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), s);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Labels sit inside the views that take taps, so this climbs from the given view to the
     * nearest one, itself included, with a click listener.
     */
    static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search for the first ListView, returning it without looking inside it; null when
     * there is none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView f = findList(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
