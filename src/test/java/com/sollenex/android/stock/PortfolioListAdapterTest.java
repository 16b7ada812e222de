/*
 * Tests PortfolioListAdapter without any screen. The adapter holds three holdings in the list
 * order B, A, D, each with a quote at 10. A map of pushed price arrays is applied through
 * updatePrices. Then the change sort is stepped with nextChangeOrder followed by resortData, and
 * the row order is checked after each step.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sollenex.android.stock.adapter.PortfolioListAdapter;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.StockQuoteV4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PortfolioListAdapterTest {

    /**
     * Builds a holding with only its symbol set; rows and quotes are matched by this symbol.
     */
    private static PortfolioStock stock(String symbol) {
        PortfolioStock stock = new PortfolioStock();
        stock.setSymbol(symbol);
        return stock;
    }

    /**
     * Reads the adapter's current row order as symbols, so a sort can be compared with a plain
     * list.
     */
    private static List<String> order(PortfolioListAdapter adapter) {
        List<String> symbols = new ArrayList<>();
        for (PortfolioStock s : adapter.getPortfolioStocks()) {
            symbols.add(s.getSymbol());
        }
        return symbols;
    }

    @Test
    public void pushedPricesUpdateKnownQuotesAndTheChangeSortCyclesDownUpAndBackToTheListOrder() {
        PortfolioListAdapter adapter = new PortfolioListAdapter(RuntimeEnvironment.getApplication());
        adapter.setPortfolioStocks(new ArrayList<>(Arrays.asList(stock("B"), stock("A"), stock("D"))));
        for (String symbol : new String[]{"A", "B", "D"}) {
            StockQuoteV4 quote = new StockQuoteV4(symbol, symbol);
            quote.setCurrent(10);
            adapter.getStockQuotes().put(symbol, quote);
        }
        Map<String, JsonArray> prices = new HashMap<>();
        // The first element is read as the current price and the third as the percentage change,
        // as the checks below show: A's current becomes 9.5 and B's percentage 10.0.
        prices.put("A", JsonParser.parseString("[9.5, -0.5, -5.0]").getAsJsonArray());
        prices.put("B", JsonParser.parseString("[11, 1, 10.0]").getAsJsonArray());
        prices.put("D", JsonParser.parseString("[10, 0, 0]").getAsJsonArray());
        // C has no quote in the adapter, so its array is not added as a new quote and the map
        // stays at three entries.
        prices.put("C", JsonParser.parseString("[1, 0, 0]").getAsJsonArray());
        adapter.updatePrices(prices);
        assertEquals(9.5, adapter.getStockQuotes().get("A").getCurrent(), 0);
        assertEquals(10.0, adapter.getStockQuotes().get("B").getPercentage(), 0);
        assertEquals(3, adapter.getStockQuotes().size());

        // The sort cycles -1, 1, 0, and resortData applies the value just returned. With
        // percentages B 10, D 0 and A -5, descending gives B, D, A and ascending gives A, D, B.
        assertEquals(-1, adapter.nextChangeOrder());
        adapter.resortData();
        assertEquals(Arrays.asList("B", "D", "A"), order(adapter));
        assertEquals(1, adapter.nextChangeOrder());
        adapter.resortData();
        assertEquals(Arrays.asList("A", "D", "B"), order(adapter));
        // Order 0 brings back the order the list was set in, B, A, D, not an alphabetical one.
        assertEquals(0, adapter.nextChangeOrder());
        adapter.resortData();
        assertEquals(Arrays.asList("B", "A", "D"), order(adapter));
    }
}
