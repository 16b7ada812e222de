/*
 * Robolectric tests of a broker account on the test server's trade area, driven through TradeApi,
 * the account singleton, the trade-password dialog and the trade screens. Before every test,
 * start() opens account U100, funds it, places one market buy, fetches a write token and installs
 * the resulting BrokerAccount as the current account, so each test begins logged in with one
 * filled order. Asynchronous answers are waited for by polling: each round idles the main looper
 * for 50 ms of shadow time and sleeps 10 ms, for at most 500 rounds. Tests that open the US
 * position group reset its stored open state in a finally block.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.MainActivity;
import com.sollenex.android.MainActivityTest;
import com.sollenex.android.R;
import com.sollenex.android.StandInApiTest;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.common.BrokerLoginActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.account.AccountInfo;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.kotlin.TradeAccountManageActivity;
import com.sollenex.android.trade.adapter.PositionListAdapter;
import com.sollenex.android.trade.adapter.TradePositionAdapter;
import com.sollenex.android.trade.adapter.TrustDeedAdapter;
import com.sollenex.android.trade.adapter.TransactionAdapter;
import com.sollenex.android.trade.contract.AccountContract;
import com.sollenex.android.trade.fragment.PasswordDialog;
import com.sollenex.android.trade.history.OrderHistoryPresenter;
import com.sollenex.android.trade.model.PositionGroup;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.Statement;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.model.Transaction;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.trade.model.TrustDeed;
import com.sollenex.stub.api.TradeArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A broker account of the paper-broker stand-in, through TradeApi and the trade password flow. */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountTest extends StandInApiTest {
    /**
     * Trade area of the inherited server; it opens accounts, places orders, expires tokens and
     * holds each order's status.
     */
    private TradeArea broker;
    /**
     * Server-side handle of account U100, passed back to the broker for deposits, orders and token
     * expiry.
     */
    private TradeArea.Account account;
    /**
     * Client-side account that refreshAccessToken returned in start(); its aid and write token
     * feed every TradeApi call below.
     */
    private BrokerAccount session;

    /**
     * Runs before every test: account U100 with password 246810, 50000 USD, and a filled market
     * buy of 10 AAPL, then a token refresh whose answer becomes the current account.
     */
    @Before
    public void start() throws Exception {
        broker = server.area(TradeArea.class);
        account = broker.openAccount("U100", "246810");
        broker.deposit(account, "USD", 50000);
        broker.place(account, "AAPL", "BUY", "MKT", 10, 0);
        // Answers arrive through listener() and are read back in order with next().
        TradeApi.refreshAccessToken("write_access_token", "U100", "246810", listener());
        session = (BrokerAccount) next();
        // Installing the account here lets screens and dialogs that read the account singleton
        // find U100 without a login.
        SessionManager.AccountManager.getInstance().setAccount(session);
    }

    /**
     * Waits for the first queued answer, for at most about 5 s of real sleep and 25 s of looper
     * time, then removes and returns it; if nothing arrived, remove(0) on the empty list fails the
     * test.
     */
    @Override
    protected Object next() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return answers.remove(0);
    }

    /**
     * Waits until the latest dialog is a PasswordDialog, then only fills its password field;
     * nothing is clicked, so whatever follows comes from the dialog reacting to the entered text.
     */
    private PasswordDialog typeTradePassword(String password) throws InterruptedException {
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof PasswordDialog); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // If no password dialog showed within the 500 rounds, this is some other dialog or null,
        // and the lookup or cast below fails the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        return (PasswordDialog) dialog;
    }

    @Test
    public void aLoggedInAccountHasItsFundsPositionsOrdersAndFills() throws Exception {
        // The false flag is passed unchanged to queryFundInfo here and to getPositions below.
        TradeApi.getInstance().queryFundInfo(session.getAid(), false, this.<List<AccountFundInfo>>listener());
        AccountFundInfo funds = ((List<AccountFundInfo>) next()).get(0);
        assertEquals("USD", funds.getCur());
        // Net liquidation must equal the 50000 deposit to within a cent, even after the setup's
        // market buy.
        assertEquals(50000, Double.parseDouble(funds.getNetLiquidation()), 0.01);
        TradeApi.getPositions(session.getAid(), false, this.<JsonObject>listener());
        JsonObject position = ((JsonObject) next()).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("AAPL", position.get("symbol").getAsString());
        assertEquals(10, position.get("current_amount").getAsDouble(), 0);

        // A limit order at 100 is added beside the setup's market buy, so the list below holds two
        // deeds.
        broker.place(account, "AAPL", "BUY", "LMT", 5, 100);
        TradeApi.getInstance().getOrderList(null, session.getAid(), "1", this.<ArrayList<TrustDeed>>listener());
        List<TrustDeed> deeds = (List<TrustDeed>) next();
        // Per the assertions below, the new open limit order is listed first and can be revoked,
        // and the filled market buy is second.
        assertEquals(2, deeds.size());
        assertTrue(deeds.get(0).isRevokeable());
        assertEquals("CONCLUDED", deeds.get(1).getOstatus());
        // The fragment is attached synchronously, so the presenter can reach its context at once.
        History history = history();
        new OrderHistoryPresenter(history).showModifyResult(true, "1");
        // showModifyResult leads to a showTransactions call; the loop waits until that call has
        // stored the fills.
        for (int i = 0; i < 500 && history.transactions == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        TransactionAdapter fills = new TransactionAdapter(history.getContext());
        fills.setItems(TransactionAdapter.groupByDate(history.transactions));
        // Row 1 is read: position 0 holds whatever groupByDate puts before the first fill.
        View row = fills.getView(1, null, new FrameLayout(history.getContext()));
        assertEquals("苹果", ((TextView) row.findViewById(R.id.column_1_row_1)).getText().toString());
        assertEquals(history.getString(R.string.order_buy), ((TextView) row.findViewById(R.id.column_1_row_2)).getText().toString());
        // The quantity column shows the 10 shares bought in start().
        assertEquals("10", ((TextView) row.findViewById(R.id.column_2_row_2)).getText().toString());
    }

    @Test
    public void aPositionWhoseRatioTheBrokerLeftBlankShowsInBothPositionLists() throws Exception {
        TradeApi.getPositions(session.getAid(), false, this.<JsonObject>listener());
        JsonArray positions = ((JsonObject) next()).getAsJsonArray("list");
        // The blank ratio goes into the JSON before it is parsed, so both adapters get positions
        // carrying an empty string.
        positions.get(0).getAsJsonObject().addProperty("position_ratio", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // the history's positions tab, as OrderHistoryPresenter hands them over
        ArrayList<Object> items = new ArrayList<>();
        // With the section item at position 0, the position itself is row 1 of the adapter.
        items.add(new SectionItem(1));
        items.addAll(GsonProvider.getGson().<List<TradePosition>>fromJson(positions, new TypeToken<ArrayList<TradePosition>>() {}.getType()));
        PositionListAdapter history = new PositionListAdapter(activity, true);
        history.setItems(items);
        // An empty ratio is shown as 0.00% instead of failing or showing blank.
        assertEquals("0.00%", ((TextView) history.getView(1, null, parent).findViewById(R.id.position_list_position_ratio)).getText().toString());
        // the trade tab's US group, as PositionGroupHelper hands it over, opened by its header
        JsonObject group = new JsonObject();
        group.addProperty("name", "US");
        group.addProperty("currency", "USD");
        group.addProperty("exchange_area", "US");
        group.add("list", positions);
        JsonArray groups = new JsonArray();
        groups.add(group);
        // Group rows start closed: row 0 is the US group header, and its position appears as row 1
        // only after the header is clicked.
        TradePositionAdapter home = new TradePositionAdapter(activity);
        home.setGroups(GsonProvider.getGson().<ArrayList<PositionGroup>>fromJson(groups, new TypeToken<ArrayList<PositionGroup>>() {}.getType()));
        try {
            home.getView(0, null, parent).findViewById(R.id.group_item_container).performClick();
            assertEquals("0.00%", ((TextView) home.getView(1, null, parent).findViewById(R.id.position_list_position_ratio)).getText().toString());
        } finally {
            // Puts the stored open state of the US group back to false, so a later test that opens
            // the group with a click starts from it closed.
            SettingsStore.getInstance().putBoolean("key_trade_home_group_state_US", false);
        }
    }

    /**
     * Statement lines that Collections.sort orders by their own compareTo.
     */
    @Test
    public void statementsOfTheSameMomentSortNewestFirst() {
        // lines booked in one second around one a second later, merged and sorted as the statements tab does
        JsonArray lines = new JsonArray();
        for (int i = 0; i < 40; i++) {
            JsonObject line = new JsonObject();
            line.addProperty("list_timestamp", i == 20 ? 1700000001000L : 1700000000000L);
            line.addProperty("list_title", "入金");
            lines.add(line);
        }
        List<Statement> statements = GsonProvider.getGson().fromJson(lines, new TypeToken<ArrayList<Statement>>() {}.getType());
        Collections.sort(statements);
        // Newest first: of the 40 sorted lines, the single later one must come out at index 0.
        assertEquals(1700000001000L, statements.get(0).getListTimestamp());
    }

    /**
     * A bare History fragment inside a fresh FragmentActivity; commitNow attaches it before
     * returning, unlike commit(), which would leave getContext() null here.
     */
    private History history() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        History history = new History();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commitNow();
        return history;
    }

    /**
     * A cancel with a stale write token fails; after elevation through the trade password, the
     * token stored on the current account cancels the order.
     */
    @Test
    public void cancellingWithAnExpiredTokenAsksForTheTradePasswordThenRemovesTheOrder() throws Exception {
        TradeArea.Order order = broker.place(account, "AAPL", "BUY", "LMT", 5, 100);
        // The write token held in session is now refused by the broker.
        broker.expireWriteToken(account);
        TradeApi.cancelOrder(session.getAid(), order.oid, session.getWriteAccessToken(), "NASDAQ", this.<JsonArray>listener());
        // The first cancel fails with the broker's error code 70005, so the order is still open
        // when elevation starts.
        assertEquals("70005", ((ErrorResponse) next()).errorCode);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array so the anonymous callback can set a flag the test then polls.
        final boolean[] elevated = {false};
        TradeElevationHelper.requireElevation(activity, new TradeElevationHelper.ElevationCallback() {
            public void onElevated() {
                elevated[0] = true;
            }

            public void onCancel() {
            }
        });
        typeTradePassword("246810");
        for (int i = 0; i < 500 && !elevated[0]; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(elevated[0]);
        // The new token is read from the account singleton, where elevation stores it; session
        // still holds the expired one.
        String token = SessionManager.AccountManager.getInstance().account.getWriteAccessToken();
        TradeApi.cancelOrder(session.getAid(), order.oid, token, "NASDAQ", this.<JsonArray>listener());
        assertEquals(order.oid, ((JsonArray) next()).get(0).getAsJsonObject().get("cancel_oid").getAsString());
        // The broker updates the order object itself, so its status can be checked directly.
        assertEquals("WITHDRAWED", order.status);
    }

    /**
     * Polls the condition the same way next() waits, then asserts it, so a timeout fails here
     * instead of on a later null or stale view.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The home shell on its trade tab. */
    private static ActivityController<MainActivity> tradeTab() throws InterruptedException {
        // Called before MainActivity is built.
        MainActivityTest.bindMessageService();
        // visible() attaches the window, so the tab clicks below and later isShown() checks act on
        // a displayed hierarchy.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ((LinearLayout) home.get().findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        // The trade tab is ready once its trade action view has been inflated.
        until(() -> home.get().findViewById(R.id.action_trade) != null);
        return home;
    }

    /** Logs in to the broker on its login screen as the app opens it. */
    private static void brokerLogin(Intent intent, String number, String password) throws InterruptedException {
        // Built from the intent the app produced, or an empty one, so the screen starts the same
        // way it does inside the app.
        BrokerLoginActivity login = Robolectric.buildActivity(BrokerLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // The login screen finishes itself once the login succeeds, so isFinishing marks the end
        // of the login.
        until(login::isFinishing);
    }

    @Test
    public void rightAfterABrokerLoginTheTradeButtonAsksForTheTradePassword() throws Exception {
        broker.openAccount("U101", "135246");
        // With the current account cleared, the only broker session is the one the login below
        // creates.
        SessionManager.AccountManager.getInstance().setAccount(null);
        brokerLogin(new Intent(), "U101", "135246");
        MainActivity home = tradeTab().get();
        home.findViewById(R.id.action_trade).performClick();
        // 111111 is not U101's trade password, 135246, so the dialog's check fails.
        PasswordDialog dialog = typeTradePassword("111111");
        // Waits for a CommonDialog that is not the password dialog to become the latest dialog.
        until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // After the failed password no trading screen is started, and no write token is stored.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        assertNull(SessionManager.AccountManager.getInstance().account.getWriteAccessToken());
    }

    /** The rows of the history's orders tab. */
    private static TrustDeedAdapter orders(View view) {
        // Depth-first search for the first ListView backed by a TrustDeedAdapter; a ListView with
        // another adapter returns null without searching its children.
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter,
            // which is unwrapped here.
            adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
            return adapter instanceof TrustDeedAdapter ? (TrustDeedAdapter) adapter : null;
        }
        // The instanceof test in the loop condition skips the loop for views that are not groups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TrustDeedAdapter found = orders(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the order's row and taps one of its actions, then confirms the dialog it brings. */
    private static void act(TrustDeedAdapter rows, String oid, int action) throws InterruptedException {
        // Only TrustDeed rows are matched against the oid; the adapter can also hold rows of other
        // types.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof TrustDeed && ((TrustDeed) rows.getItem(i)).getOid().equals(oid)) {
                FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
                // Clicking the row container opens the row, and a fresh getView then reflects the
                // opened state that shows the action buttons.
                rows.getView(i, null, parent).findViewById(R.id.trade_history_item_container).performClick();
                View button = rows.getView(i, null, parent).findViewById(action);
                assertTrue(button.isEnabled());
                // Clearing the recorded dialogs makes the next getLatestDialog the confirmation
                // that this click opens.
                ShadowDialog.reset();
                button.performClick();
                ((CommonDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
                return;
            }
        }
        // Reached only when no TrustDeed in the adapter has the given oid.
        throw new AssertionError("no order " + oid);
    }

    @Test
    public void theHistorysOrdersTabCancelsAnOpenOrderAndDeletesAFinishedOne() throws Exception {
        TradeArea.Order open = broker.place(account, "AAPL", "BUY", "LMT", 5, 100);
        TradeArea.Order filled = broker.place(account, "AAPL", "BUY", "MKT", 5, 0);
        TradeHistoryActivity history = Robolectric.buildActivity(TradeHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeHistoryActivity.class)).setup().visible().get();
        // Four rows: the setup's market buy, the two orders placed above, and one leading
        // non-order row, which is why the check at the end starts from index 1.
        until(() -> orders(history.getWindow().getDecorView()) != null && orders(history.getWindow().getDecorView()).getCount() == 4);
        TrustDeedAdapter rows = orders(history.getWindow().getDecorView());
        // Cancelling is checked on the broker's copy of the order, not in the list.
        act(rows, open.oid, R.id.trade_history_action_cancel);
        until(() -> "WITHDRAWED".equals(open.status));
        act(rows, filled.oid, R.id.trade_history_action_delete);
        // Deleting the filled order drops the count from 4 to 3.
        until(() -> rows.getCount() == 3);
        for (int i = 1; i < rows.getCount(); i++) {
            assertFalse(filled.oid.equals(((TrustDeed) rows.getItem(i)).getOid()));
        }
    }

    /**
     * Adding a broker account while a user is logged in keeps that user's id and does not turn the
     * session into a guest session.
     */
    @Test
    public void aSecondAccountIsAddedWithTheUserStillLoggedIn() throws Exception {
        AccountInfo user = new AccountInfo();
        user.userId = 42;
        user.accessToken = "user-token";
        // User 42 is stored before any broker login, so the assertions below show the login kept
        // it.
        SessionManager.AccountManager.getInstance().saveAccount(user);
        broker.openAccount("U102", "975310");
        TradeAccountManageActivity accounts = Robolectric.buildActivity(TradeAccountManageActivity.class).setup().get();
        accounts.findViewById(R.id.addAccountButton).performClick();
        // Pressing add account starts the login screen; its intent is taken from the started
        // activities and replayed through brokerLogin.
        brokerLogin(Shadows.shadowOf(accounts).getNextStartedActivity(), "U102", "975310");
        assertEquals("U102", SessionManager.AccountManager.getInstance().account.getAccountNumber());
        assertFalse(SessionManager.AccountManager.getInstance().isGuest);
        assertEquals(42, SessionManager.AccountManager.getInstance().userId);
        // Clears the singleton session so this user and account are not carried into the next
        // test.
        SessionManager.clearSession();
    }

    @Test
    public void afterLeavingTheBrokerAccountTheTradeTabNoLongerShowsIt() throws Exception {
        ActivityController<MainActivity> home = tradeTab();
        TextView name = home.get().findViewById(R.id.action_bar_broker_name);
        // The action bar shows the broker name ending in (U100), the account installed in start().
        until(() -> name.isShown() && name.getText().toString().endsWith("(U100)"));
        // The more action starts a SingleFragmentActivity; it is built by hand from the intent the
        // home recorded.
        home.get().findViewById(R.id.action_bar_more).performClick();
        Activity page = Robolectric.buildActivity(SingleFragmentActivity.class,
                Shadows.shadowOf(home.get()).getNextStartedActivity()).setup().get();
        // The home is paused and stopped as it would be under the new page, so it goes through a
        // restart once the page is left.
        home.pause().stop();
        page.findViewById(R.id.exit).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        // Only after the restart does the trade tab show the account is gone, by hiding the broker
        // name.
        home.restart().start().resume();
        until(() -> !name.isShown());
    }

    /**
     * The h640dp qualifier gives a screen tall enough for the list to lay out the opened group's
     * rows.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h640dp")
    public void aPositionRowDraggedLeftShowsItsFurtherColumns() throws Exception {
        // Touch events go to the inner ListView of the pull-to-refresh view, not to the wrapper.
        ListView list = ((TradeHomeListView) tradeTab().get().findViewById(R.id.list)).getRefreshableView();
        until(() -> list.findViewById(R.id.group_item_container) != null);
        try {
            list.findViewById(R.id.group_item_container).performClick();
            until(() -> list.findViewById(R.id.fix_view) != null);
            // The parent of fix_view is taken as the position row; its scroll_view is checked at
            // the end.
            View row = (View) list.findViewById(R.id.fix_view).getParent();
            int[] at = new int[2];
            int[] listAt = new int[2];
            row.getLocationInWindow(at);
            list.getLocationInWindow(listAt);
            // Y of the row's vertical centre, measured from the list's top, since the touch
            // coordinates are relative to the list.
            float y = at[1] - listAt[1] + row.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, y, 0));
            // Four moves 20 ms apart, each 40 px further left: x goes 300, 260, 220, 180, 140, a
            // 160 px drag.
            for (int i = 1; i <= 4; i++) {
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, 300 - 40 * i, y, 0));
            }
            // held still before lifting, so the finger lifts without a fling
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 140, y, 0));
            assertTrue(row.findViewById(R.id.scroll_view).getScrollX() > 100);
        } finally {
            // Resets the stored open state of the US group, as the position-list test does.
            SettingsStore.getInstance().putBoolean("key_trade_home_group_state_US", false);
        }
    }

    /** The history screen's side of OrderHistoryPresenter: what it is handed. */
    public static class History extends ThemedFragment implements AccountContract.AccountListener {
        /**
         * Records, in call order, which list callbacks the presenter made and with how many items.
         */
        final List<String> shown = new ArrayList<>();
        /**
         * Stays null until showTransactions runs, so tests poll it as the sign that the fills
         * arrived.
         */
        List<Transaction> transactions;

        /**
         * A bare View is enough because only the fragment's context and the callbacks are used.
         */
        @Override
        public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle state) {
            return new android.view.View(getContext());
        }

        public void showItems(ArrayList<Object> items) {
        }

        public void onLoadStart() {
        }

        public void setLoading(boolean loading) {
        }

        /**
         * The other callbacks are left empty because the tests observe only transactions and
         * statements.
         */
        public void showTransactions(List<Transaction> transactions, boolean more) {
            shown.add("transactions " + transactions.size());
            this.transactions = transactions;
        }

        public void showDeeds(List<TrustDeed> deeds) {
        }

        public void showStatements(List<Statement> statements, long date, boolean more) {
            shown.add("statements " + statements.size());
        }

        public void showCancelableDeeds(ArrayList<TrustDeed> deeds) {
        }
    }

    @Test
    public void afterTheTradePasswordTheStatementsReloadWhereTheLoginHadRunOut() throws Exception {
        History history = history();
        // Only the read token is expired, so the first statements load runs out before the
        // password is asked.
        broker.expireReadToken(account);
        // showSubmitResult starts the statements load; the expected list shows it first reports 0
        // statements, then 2 once the password has restored access.
        new OrderHistoryPresenter(history).showSubmitResult(true, "1");
        typeTradePassword("246810");
        // Waits for both statement loads, the empty one and the reload.
        for (int i = 0; i < 500 && history.shown.size() < 2; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // the deposit and the buy of the setup
        assertEquals("[statements 0, statements 2]", history.shown.toString());
    }

    @Test
    public void aWrongTradePasswordIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is created and shown directly, so no elevation callback takes part and only
        // its own listener sees the result.
        PasswordDialog dialog = PasswordDialog.create(activity, false);
        dialog.show();
        final ErrorResponse[] refused = {null};
        // The listener is set after show(); the check runs only once the password text is entered
        // below.
        dialog.resultListener = new PasswordDialog.ResultListener() {
            public void onSuccess() {
            }

            public void onFailure(ErrorResponse error, boolean elevation) {
                refused[0] = error;
            }

            public void onCancel() {
            }
        };
        typeTradePassword("111111");
        for (int i = 0; i < 500 && refused[0] == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The broker refuses the wrong password with error code 72101.
        assertEquals("72101", refused[0].errorCode);
        // A refused password leaves the write token from start() in place on the current account.
        assertEquals(session.getWriteAccessToken(), SessionManager.AccountManager.getInstance().account.getWriteAccessToken());
    }
}
