package com.sollenex.android.stock.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The quote's data zone, laid out by the per-type configs in the assets. */
@RunWith(RobolectricTestRunner.class)
public class StockDataZoneManagerTest {

    @Test
    public void rowsFollowTheTypesConfigAndAnUnknownTypeHasNone() {
        StockQuote quote = new StockQuote("SH600519", "贵州茅台", 11);
        quote.tickSize = 0.01;
        quote._originalJson = "{\"high\":1712.347,\"low\":null,\"open\":1700,\"last_close\":1699.5,\"volume\":1234,\"turnover_rate\":0}";
        StockDataZoneManager manager = new StockDataZoneManager();
        List<StockDataZoneManager.DataZoneItem> rows = manager.getData(quote, true);
        assertEquals(6, rows.size());
        assertEquals("最高", rows.get(0).title);
        assertEquals("1712.35", rows.get(0).value);
        assertEquals("--", rows.get(1).value);
        assertEquals("--", rows.get(5).value);   // no amount in the quote
        List<StockDataZoneManager.DataZoneItem> full = manager.getData(quote, false);
        assertEquals("换手", full.get(8).title);
        assertEquals("0.00%", full.get(8).value);   // a whole-number rate comes as a JSON integer

        Quotec tick = new Quotec();
        tick.high = 1720.0;
        assertEquals("1720.00", manager.updateRealtimeData(quote, tick, true).get(0).value);

        StockQuote other = new StockQuote("X", "X", 99);
        other._originalJson = "{}";
        assertNull(manager.getData(other, true));   // the screen then says the type is not supported
    }
}
