/*
 * Tests the account analysis screens and broker account management against a paper account on the
 * server's trade area. Setup clears the stored account list, opens account U300, funds it, places
 * three market trades at chosen prices, then logs in through TradeApi and makes the result both
 * the current and the saved account. The tests read the asset value curve, P&L and return, the
 * per-stock ranking and its fills, and walk adding, switching, deleting and leaving broker
 * accounts. Polling goes through waitFor, which also advances the main looper's clock.
 */
package com.sollenex.android.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.StandInApiTest;
import com.sollenex.android.account.model.User;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.common.BrokerLoginActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.TradeAccountFragment;
import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.stub.api.TradeArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The account analysis and the broker accounts, against the paper broker of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest extends StandInApiTest {
    private TradeArea broker;
    /**
     * One slot that the login listener fills, readable from the waitFor lambda because the array
     * reference itself never changes.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void start() throws Exception {
        // Emptying the stored list means each test starts with only the accounts it saves itself.
        SettingsStore.getInstance().putString("key_account_list", "");
        broker = server.area(TradeArea.class);
        // Deposit 100000, buy 100 AAPL at 200 and 50 TSLA at 300, sell 40 AAPL at 220 (+800);
        // now AAPL 220 (+1200 on 60) and TSLA 280 (-1000): P&L +1000, return +1%.
        TradeArea.Account account = broker.openAccount("U300", "135790");
        broker.deposit(account, "USD", 100000);
        trade(account, "AAPL", 200, "BUY", 100);
        trade(account, "TSLA", 300, "BUY", 50);
        trade(account, "AAPL", 220, "SELL", 40);
        // AAPL stays at 220 from the sell, while TSLA is moved to 280 after its buy so it shows
        // the loss.
        broker.setPrice("TSLA", 280);
        BrokerAccount first = login("U300", "135790");
        SessionManager.AccountManager.getInstance().setAccount(first);
        AccountRepository.saveAccount(first);
    }

    private void trade(TradeArea.Account account, String symbol, double price, String action, int amount) {
        // Setting the price before a market order makes the order fill at that price.
        broker.setPrice(symbol, price);
        broker.place(account, symbol, action, "MKT", amount, 0);
    }

    private BrokerAccount login(String number, String password) throws Exception {
        // Cleared before each login so waitFor cannot return an earlier result; an error lands
        // here too and then fails the cast below.
        answer[0] = null;
        TradeApi.refreshAccessToken("read_access_token", number, password, new ResponseListener<BrokerAccount>() {
            public void onResponse(BrokerAccount response) {
                answer[0] = response;
            }

            public void onErrorResponse(RequestError error) {
                answer[0] = error;
            }
        });
        waitFor(() -> answer[0] != null);
        return (BrokerAccount) answer[0];
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each advancing the looper by 50 ms and sleeping 10 ms: about 3 s of
        // real time and 15 s of looper time. On timeout it returns without failing.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theAnalysisShowsTheValueCurveAndPnlAndShares() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisAssetActivity.class)
                .putExtra(AnalysisAssetActivity.getExtraCurrency(), "USD");
        AnalysisAssetActivity activity = Robolectric.buildActivity(AnalysisAssetActivity.class, intent).setup().get();
        AssetValueChartView values = activity.findViewById(R.id.assetValueChartView);
        // Waits for both the curve and the P&L text, since they may arrive separately.
        waitFor(() -> values.getAssetInfoList().size() == 5 && !text(activity, R.id.assetPnlValue).isEmpty());

        // deposit, three fills at their prices, then the current prices
        assertEquals(102000, values.getAssetInfoList().get(3).getValue(), 0.001);
        // 102000 is the deposit plus 20 on each of 100 AAPL shares at the 220 sell price; 101000
        // then takes off 20 on each of 50 TSLA shares.
        assertEquals(101000, values.getAssetInfoList().get(4).getValue(), 0.001);
        assertEquals("+1,000.00", text(activity, R.id.assetPnlValue));
        // The return is the 1000 P&L over the 100000 deposit.
        assertEquals("+1.00%", text(activity, R.id.assetTwrValue));
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.assetRankLayout)).getChildCount());

        // A logged-in account shares: both rankings are asked for, then the share page opens.
        SessionManager.AccountManager.getInstance().user = new User();
        // Rankings are loaded only for a logged-in user, set just above as an empty User; the wait
        // lasts until the share page's intent is recorded.
        AnalysisAssetActivity.Companion.loadRankings(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("extra_string_url").contains("/event/profit-share?"));
    }

    @Test
    public void withoutAnAccountTheAnalysisClosesAndAsksNothing() throws Exception {
        int[] asked = {0};
        // Both analysis endpoints count calls, so waitFor runs its full rounds when nothing is
        // asked, and the count must stay 0.
        server.on("/tc/snowx/IB/analysis/asset", call -> asked[0]++);
        server.on("/tc/snowx/IB/analysis/pnl/rank", call -> asked[0]++);
        SessionManager.AccountManager.getInstance().setAccount(null);
        AnalysisAssetActivity activity = Robolectric.buildActivity(AnalysisAssetActivity.class).setup().get();
        waitFor(() -> asked[0] > 0);
        assertTrue(activity.isFinishing());
        assertEquals(0, asked[0]);
    }

    @Test
    public void theRankingListsTheTradedStocksAndOpensTheirTransactions() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisRankActivity.class)
                .putExtra(AnalysisRankActivity.Companion.getExtraPeriodKey(), "ALL")
                .putExtra(AnalysisRankActivity.Companion.getExtraCurrencyKey(), "USD");
        AnalysisRankActivity ranks = Robolectric.buildActivity(AnalysisRankActivity.class, intent).setup().get();
        ListView rankList = ranks.findViewById(R.id.assetRankList);
        // The ranking has three entries; the test checks only the first two, AAPL before TSLA.
        waitFor(() -> rankList.getAdapter().getCount() == 3);
        assertEquals("AAPL", ((AssetRankInfo) rankList.getAdapter().getItem(0)).getSymbol());
        assertEquals("TSLA", ((AssetRankInfo) rankList.getAdapter().getItem(1)).getSymbol());

        shadowOf(rankList).performItemClick(0);
        Intent opened = shadowOf(ranks).getNextStartedActivity();
        // The click only records an intent, so the stock screen is built from it.
        AnalysisStockActivity stock = Robolectric.buildActivity(AnalysisStockActivity.class, opened).setup().get();
        ListView fills = stock.findViewById(R.id.assetStockList);
        waitFor(() -> fills.getAdapter().getCount() == 5);
        // AAPL's total is 800 realised on the 40 sold plus 1200 on the 60 still held.
        assertEquals("+2,000.00", text(stock, R.id.assetStockTotalPnl));
        assertEquals("SELL", ((AssetTransactionsInfo) fills.getAdapter().getItem(2)).getAction());
        assertEquals("BUY", ((AssetTransactionsInfo) fills.getAdapter().getItem(3)).getAction());
    }

    @Test
    public void aSecondAccountIsAddedSwitchedToAndDeleted() throws Exception {
        // U400 exists only at the broker until the login screen adds it.
        broker.openAccount("U400", "112233");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrokerLoginActivity.class);
        BrokerLoginActivity login = Robolectric.buildActivity(BrokerLoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.account)).setText("U400");
        ((TextView) login.findViewById(R.id.password)).setText("112233");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.isFinishing());
        // Logging in makes U400 current and saves it next to U300.
        assertEquals("U400", SessionManager.getInstance().getBrokerAccount().getAccountNumber());
        assertEquals(2, AccountRepository.loadAccounts().size());

        TradeAccountManageActivity manage = Robolectric.buildActivity(TradeAccountManageActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.accountList);
        assertEquals(2, list.getAdapter().getCount());
        // The first row is U300, so tapping it switches back to that account.
        shadowOf(list).performItemClick(0);
        assertEquals("U300", SessionManager.getInstance().getBrokerAccount().getAccountNumber());

        // The other account's delete icon, confirmed, removes it from the list and the store.
        list.getAdapter().getView(1, null, list).findViewById(R.id.accountDeleteIcon).performClick();
        // The latest dialog is the delete confirmation, and its right button confirms it.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog.findViewById(ResIds.id.common_dialog_right_btn));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("U300", AccountRepository.loadAccounts().get(0).getAccountNumber());
        // The current account, U300, is still in the stored list.
        assertFalse(AccountRepository.isAccountMissing(AccountRepository.loadAccounts(), SessionManager.getInstance().getBrokerAccount()));

        // The account page shows the account; exiting, confirmed, leaves the trade account.
        Activity page = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), TradeAccountFragment.class, null)).setup().get();
        // The page fills in the account number asynchronously, hence the wait.
        waitFor(() -> text(page, R.id.trade_account_setting_id).equals("U300"));
        assertEquals("U300", text(page, R.id.trade_account_setting_id));
        page.findViewById(R.id.exit).performClick();
        // Exit also asks for confirmation; confirming clears the broker account from the session.
        dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog.findViewById(ResIds.id.common_dialog_right_btn));
        assertEquals(null, SessionManager.getInstance().getBrokerAccount());
    }
}
