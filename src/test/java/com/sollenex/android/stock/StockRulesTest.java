/*
 * Checks pure pricing rules and small model helpers. It covers tick sizes chosen from a band rule
 * string, price rounding and formatting, a Quotec merged into a StockQuote, and buy-back rows
 * renamed and sorted. It also covers RxRequestListener delivering its answer or error to
 * subscribers.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.util.StockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockRulesTest {
    @Test
    public void ticksFollowThePriceBandsAndPricesRoundToThem() {
        // Each band is bound:tick, and a price takes the tick of the first band whose bound lies
        // above it. So 0.2 gives 0.001 and 0.3 gives 0.005, while 50, above every bound, takes the
        // last tick 0.02.
        String rule = "0.25:0.001;0.5:0.005;10:0.01;20:0.02";
        assertEquals(0.001, StockUtils.parseTickSize(rule, 0.01, 0.2), 0);
        assertEquals(0.005, StockUtils.parseTickSize(rule, 0.01, 0.3), 0);
        assertEquals(0.02, StockUtils.parseTickSize(rule, 0.01, 50), 0);
        // With no rule, the default 0.05 passed in is returned as it is.
        assertEquals(0.05, StockUtils.parseTickSize(null, 0.05, 50), 0);
        // The extra trailing 0 leaves the result the same as the three-argument call for 0.3.
        assertEquals(0.005, StockUtils.parseTickSize(rule, 0.01, 0.3, 0), 0);
        // 10.03 is put on the 0.05 grid at its nearest step, 10.05 (0.02 away rather than 0.03 for
        // 10.00).
        assertEquals("10.05", StockUtils.convertPrice(0.05, 10.03));
        // Trailing zeros are cut, so 10.50 prints as 10.5.
        assertEquals("10.5", StockUtils.formatDoubleValue(10.50));
        // The second argument sets the decimals: 30 gives three places and 11 gives two.
        assertEquals("0.500", StockTypeUtils2.formatChange(0.5, 30));
        assertEquals("0.50", StockTypeUtils2.formatChange(0.5, 11));
    }

    @Test
    public void aQuotecUpdatesOnlyTheValuesItCarriesAndOnlyForItsSymbol() {
        StockQuote quote = new StockQuote("AAPL", "苹果", 0);
        quote.high = 12;
        Quotec quotec = new Quotec();
        quotec.symbol = "AAPL";
        quotec.current = 11.5;
        quotec.turnoverRate = 1.234;
        // Only the fields set on the Quotec are applied. current moves to 11.5, high stays 12, and
        // turnoverRate 1.234 becomes the string 1.23%.
        quote.updateQuotec(quotec);
        assertEquals(11.5, quote.current, 0);
        assertEquals(12, quote.high, 0);
        assertEquals("1.23%", quote.turnoverRate);
        // A Quotec for another symbol changes nothing, so 300.0 never reaches the AAPL quote.
        quotec.symbol = "TSLA";
        quotec.current = 300.0;
        quote.updateQuotec(quotec);
        assertEquals(11.5, quote.current, 0);
    }

    @Test
    public void buyBackRowsAreNamedAndSortedByTheirTerm() {
        ArrayList<OldPortFolio> rows = new ArrayList<>();
        for (String name : new String[]{"GC014", "R-001", "GC007"}) {
            OldPortFolio row = new OldPortFolio();
            row.setName(name);
            rows.add(row);
        }
        // Each code is renamed to its term and the rows are sorted by that term. R-001 becomes the
        // first row and GC014 the last, with GC007 between them.
        List<OldPortFolio> sorted = StockRank.formatNameAndSortForBuyBack(rows);
        assertEquals("1天", sorted.get(0).getName());
        assertEquals("14天", sorted.get(2).getName());
    }

    @Test
    public void theRxListenerKeepsItsAnswerForLateSubscribersAndPassesErrors() {
        RxRequestListener<String> listener = new RxRequestListener<>(() -> true);
        // The response arrives before anyone subscribes; the later subscriber still receives it.
        listener.onResponse("quote");
        final List<Object> seen = new ArrayList<>();
        listener.observable().subscribe(seen::add);
        RxRequestListener<String> failing = new RxRequestListener<>(() -> true);
        RequestError error = new RequestError();
        // Here the subscription comes first and the error after it. The error goes to the second
        // handler, so seen holds the value and then the same RequestError instance.
        failing.observable().subscribe(seen::add, seen::add);
        failing.onErrorResponse(error);
        assertEquals("quote", seen.get(0));
        assertSame(error, seen.get(1));
    }
}
