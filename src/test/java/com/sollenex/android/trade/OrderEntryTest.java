/*
 * Runs the order and modify screens against a paper broker on the base class's server. Each test
 * opens a funded account and signs in, then checks results through the broker's order list and
 * positions. API calls answer asynchronously, and next takes their answers in arrival order. The
 * helpers form, shown, press and confirm drive the screens, and idle advances both the main looper
 * and real time in between. Fills happen when the test moves the broker's price.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.MainActivityTest;
import com.sollenex.android.R;
import com.sollenex.android.StandInApiTest;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TrustDeed;
import com.sollenex.stub.api.TradeArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The order and modify screens over the paper broker of the stand-in: placing, filling, modifying and refusing orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest extends StandInApiTest {
    /**
     * The account is opened anew before each test, and aid is its id for the order and position
     * queries.
     */
    private TradeArea broker;
    private TradeArea.Account account;
    private String aid;

    @Before
    public void start() throws Exception {
        MainActivityTest.bindMessageService();
        broker = server.area(TradeArea.class);
        account = broker.openAccount("U300", "135790");
        // Deposits both currencies so US and Hong Kong symbols can be bought.
        broker.deposit(account, "USD", 100000);
        broker.deposit(account, "HKD", 100000);
        TradeApi.refreshAccessToken("write_access_token", "U300", "135790", listener());
        // The listener's answer is the signed-in account, set as current so the screens trade on
        // it.
        SessionManager.AccountManager.getInstance().setAccount((BrokerAccount) next());
        aid = account.aid;
    }

    @Override
    protected Object next() throws InterruptedException {
        // Waits up to 300 rounds of about 30 ms for an answer. Then it takes the oldest one; if
        // none came, remove(0) throws and the test fails.
        for (int i = 0; i < 300 && answers.isEmpty(); i++) {
            idle();
        }
        return answers.remove(0);
    }

    private static void idle() throws InterruptedException {
        // Runs 20 ms of main-looper time, then sleeps 10 ms of real time so work on other threads
        // can proceed.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }

    /** The order screen opened on the symbol with the form of the given kind, once the broker's data is in. */
    private BaseTradeOrderFragment form(String type, String symbol) throws Exception {
        // Fetches the tradable stock first, since the screen's intent is built from it.
        TradeApi.queryTradableStock(symbol, listener());
        StockQuote stock = ((TradableStockInfo) next()).getStock();
        OrderFullActivity screen = Robolectric.buildActivity(OrderFullActivity.class,
                OrderFullActivity.newIntentWithStock(RuntimeEnvironment.getApplication(), stock)).setup().get();
        screen.showOrderFragment(type);
        return shown(screen);
    }

    /** The screen's order form, once it has the stock's price. */
    private static BaseTradeOrderFragment shown(OrderFullActivity screen) throws InterruptedException {
        // Waits until the container holds an order form that has received a positive price. Only
        // then are the 20 extra rounds run, so follow-up loads can settle.
        for (int i = 0; i < 300 && !(screen.getSupportFragmentManager().findFragmentById(R.id.order_full_order_fragment) instanceof BaseTradeOrderFragment
                && ((BaseTradeOrderFragment) screen.getSupportFragmentManager().findFragmentById(R.id.order_full_order_fragment)).currentPrice > 0); i++) {
            idle();
        }
        for (int i = 0; i < 20; i++) {
            idle();
        }
        return (BaseTradeOrderFragment) screen.getSupportFragmentManager().findFragmentById(R.id.order_full_order_fragment);
    }

    /** Presses buy or sell: the dialog it brings, if any. */
    private CommonDialog press(BaseTradeOrderFragment form, int button) throws InterruptedException {
        // Resetting first lets getLatestDialog return null when the click shows no dialog, which
        // the zero-price test relies on.
        ShadowDialog.reset();
        form.getView().findViewById(button).performClick();
        idle();
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's right button: the dialog that follows. */
    private CommonDialog confirm(CommonDialog dialog) throws InterruptedException {
        dialog.rightButton.performClick();
        // Fifty rounds give the order request time to reach the broker and its reply time to show.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Joins all text in the view tree depth-first, one line per TextView, including buttons and
     * inputs. Other leaf views add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private List<TrustDeed> openOrders() throws InterruptedException {
        // Keeps only deeds that can still be revoked, which the tests treat as open orders.
        TradeApi.getInstance().getOrderList(null, aid, "1", this.<ArrayList<TrustDeed>>listener());
        List<TrustDeed> open = new ArrayList<>();
        for (TrustDeed deed : (List<TrustDeed>) next()) {
            if (deed.isRevokeable()) {
                open.add(deed);
            }
        }
        return open;
    }

    private double position(String symbol) throws InterruptedException {
        TradeApi.getPositionsByCode(aid, symbol, this.<JsonObject>listener());
        JsonObject list = (JsonObject) next();
        // An empty list means no position, read as 0. Otherwise the first entry's current_amount
        // is used.
        return list.getAsJsonArray("list").size() == 0 ? 0 : list.getAsJsonArray("list").get(0).getAsJsonObject().get("current_amount").getAsDouble();
    }

    @Test
    public void aLimitBuyWaitsAmongOpenOrdersThenFillsIntoThePosition() throws Exception {
        LimitOrderFragment form = (LimitOrderFragment) form("LMT", "AAPL");
        // Sets the limit 10% under the current price, rounded down, so the order cannot fill at
        // once. For example, 150.3 gives 135.
        double limit = Math.floor(form.currentPrice * 0.9);
        form.priceInput.getEditText().setText(String.valueOf((int) limit));
        form.amountInput.getEditText().setText("10");
        confirm(press(form, R.id.order_buy_button));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_order_success), ShadowToast.getTextOfLatestToast());
        List<TrustDeed> open = openOrders();
        assertEquals(1, open.size());
        assertEquals("LMT", open.get(0).getOtype());
        assertEquals(0, position("AAPL"), 0);

        // Dropping the price one below the limit fills the order, which turns it into a 10-share
        // position and leaves no open order.
        broker.setPrice("AAPL", limit - 1);
        assertEquals(10, position("AAPL"), 0);
        assertTrue(openOrders().isEmpty());
    }

    @Test
    public void aMarketSellReducesThePosition() throws Exception {
        // Buys 30 at the broker directly, so there is a position to sell from.
        broker.place(account, "AAPL", "BUY", "MKT", 30, 0);
        MarketOrderFragment form = (MarketOrderFragment) form("MKT", "AAPL");
        form.amountInput.getEditText().setText("12");
        confirm(press(form, R.id.order_sell_button));
        assertEquals(18, position("AAPL"), 0);
    }

    @Test
    public void aZeroPriceOrAnAmountOffTheLotIsRefused() throws Exception {
        LimitOrderFragment form = (LimitOrderFragment) form("LMT", "00700");
        form.priceInput.getEditText().setText("0");
        form.amountInput.getEditText().setText("100");
        // A zero price shows a prompt toast and no dialog.
        assertTrue(press(form, R.id.order_buy_button) == null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_input_price), ShadowToast.getTextOfLatestToast());

        form.priceInput.getEditText().setText(String.valueOf((int) form.currentPrice));
        form.amountInput.getEditText().setText("150");
        // 150 is not a multiple of the 100-share lot, so a warning names both numbers. Confirming
        // it and then the next dialog ends in the broker's refusal, and no order stays open.
        CommonDialog warning = press(form, R.id.order_buy_button);
        assertTrue(text(warning.getWindow().getDecorView()).contains(" 100 股，委托数量 150 "));
        CommonDialog refusal = confirm(confirm(warning));
        assertTrue(text(refusal.getWindow().getDecorView()).contains("委托数量或代码无效"));
        assertTrue(openOrders().isEmpty());
    }

    @Test
    public void modifyingAnOpenOrdersPriceChangesIt() throws Exception {
        broker.place(account, "AAPL", "BUY", "LMT", 5, 100);
        TrustDeed deed = openOrders().get(0);
        OrderFullActivity screen = Robolectric.buildActivity(ModifyOrderActivity.class,
                ModifyOrderActivity.createIntent(RuntimeEnvironment.getApplication(), deed)).setup().get();
        LmtOrderModifyFragment form = (LmtOrderModifyFragment) shown(screen);
        // The modify screen opens filled with the order's current price.
        assertEquals(deed.getPrice(), form.priceInput.getEditText().getText().toString());
        form.priceInput.getEditText().setText("98");
        CommonDialog warning = press(form, R.id.order_buy_button);   // the order itself is open at its price
        confirm(confirm(warning));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_order_edit_success), ShadowToast.getTextOfLatestToast());
        List<TrustDeed> open = openOrders();
        // The same order id now carries the new price; no second order was created.
        assertEquals(deed.getOid(), open.get(0).getOid());
        assertEquals(98, Double.parseDouble(open.get(0).getPrice()), 0.001);
    }

    @Test
    public void aStopAndATrailingStopWaitThenSellWhenThePriceCrossesTheirTrigger() throws Exception {
        broker.place(account, "AAPL", "BUY", "MKT", 20, 0);
        StopLimitOrderFragment stop = (StopLimitOrderFragment) form("STP", "AAPL");
        int price = (int) stop.currentPrice;
        // The stop triggers 20 below the price at order time. The trailing stop trails by 5.
        stop.stopPriceInput.getEditText().setText(String.valueOf(price - 20));
        stop.amountInput.getEditText().setText("10");
        confirm(press(stop, R.id.order_button));
        TrailOrderFragment trail = (TrailOrderFragment) form("TRAIL", "AAPL");
        trail.trailAmountInput.getEditText().setText("5");
        trail.amountInput.getEditText().setText("10");
        confirm(press(trail, R.id.order_button));
        // Neither order has triggered yet, so all 20 shares are still held.
        assertEquals(20, position("AAPL"), 0);

        broker.setPrice("AAPL", price + 20);   // the trailing stop follows up to 15 above
        broker.setPrice("AAPL", price + 14);
        // Falling to +14 crosses the trailing trigger at +15 and sells 10. Falling to −21 then
        // passes the stop at −20 and sells the other 10.
        assertEquals(10, position("AAPL"), 0);
        broker.setPrice("AAPL", price - 21);
        assertEquals(0, position("AAPL"), 0);
    }
}
