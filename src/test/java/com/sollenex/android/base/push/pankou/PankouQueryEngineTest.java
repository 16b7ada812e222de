/*
 * Checks that PankouQueryEngine answers keep the symbol they were asked for, even after the query
 * item has changed. A sticky EventBus subscriber records the caption of each PankouHolder and the
 * title of each BrokerQueue. The engine fetches for 00700 and is then switched to AAPL, and both
 * answers must still name 00700. Requests go to the server of StandInApiTest.
 */
package com.sollenex.android.base.push.pankou;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.StandInApiTest;
import com.sollenex.android.base.push.quote.QuoteItem;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.holder.BrokerQueue;
import com.sollenex.android.stockchart.holder.PankouHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PankouQueryEngineTest extends StandInApiTest {

    public static class Shown {
        final List<String> symbols = new CopyOnWriteArrayList<>();

        @Subscribe(sticky = true) public void on(PankouHolder h) { symbols.add("book " + h.caption); }

        @Subscribe(sticky = true) public void on(BrokerQueue q) { symbols.add("brokers " + q.title); }
    }

    private static QuoteItem item(String symbol, int type) {
        StockQuote quote = new StockQuote();
        quote.symbol = symbol;
        quote.type = type;
        return new QuoteItem(quote);
    }

    @Test
    public void answersThatArriveAfterTheStockChangedKeepTheSymbolTheyWereAskedFor() throws Exception {
        // Sticky events left by earlier tests are removed, since a sticky subscriber receives the
        // latest one when it registers.
        EventBus.getDefault().removeAllStickyEvents();
        Shown shown = new Shown();
        EventBus.getDefault().register(shown);
        PankouQueryEngine engine = new PankouQueryEngine();
        engine.setQueryItem(item("00700", 30));
        engine.fetch();
        // The item changes right after fetch, before any answer can arrive.
        engine.setQueryItem(item("AAPL", 0));
        // Waits up to 1000 × 10 ms for both answers.
        for (int i = 0; i < 1000 && shown.symbols.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        EventBus.getDefault().unregister(shown);
        // Comparing as sets ignores the order in which the two answers arrive.
        assertEquals(Set.of("book 00700", "brokers 00700"), new HashSet<>(shown.symbols));
    }
}
