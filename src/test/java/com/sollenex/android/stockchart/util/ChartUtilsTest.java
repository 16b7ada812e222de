/*
 * Checks the chart's formatting and market-clock helpers against fixed inputs. Decimals come from
 * the tick size, volumes are grouped in units of 10⁴ (万) and 10⁸ (亿), and trading hours depend on
 * the market type stored in index. Times are offsets in minutes from a Monday midnight, so 600 ×
 * MIN is 10:00.
 */
package com.sollenex.android.stockchart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.stockchart.model.StockChartParams;

import org.junit.Test;

public class ChartUtilsTest {

    /** Monday 2026-01-05 00:00 in Shanghai. */
    static final long MONDAY = 1767542400000L;
    static final long MIN = 60000L;

    static StockChartParams stock(int type) {
        StockChartParams stock = new StockChartParams("S");
        stock.index = type;
        stock.period = 100;
        return stock;
    }

    @Test
    public void pricesTakeTheirDecimalsFromTheTickSize() {
        assertEquals("10.50", ChartUtils.formatPrice(0.01, 10.5));
        // The tick size sets the decimal places: 0.005 gives three, 1e-4 gives four, and a tick of
        // 1 gives none, so 12.6 rounds to 13. A tick of 0 falls back to two places.
        assertEquals("10.500", ChartUtils.formatPrice(0.005, 10.5));
        assertEquals("0.0012", ChartUtils.formatPrice(1e-4, 0.00123));
        assertEquals("13", ChartUtils.formatPrice(1, 12.6));
        assertEquals("3.14", ChartUtils.formatPrice(0, 3.14159));
        assertEquals("+0.50", ChartUtils.formatPriceChange(0.01, 0.5, true));
        assertEquals("-0.50%", ChartUtils.formatPercent(-0.5));
    }

    @Test
    public void largeVolumesUseTenThousandsAndHundredMillionsAndAShareVolumesCountLots() {
        assertEquals("9999", ChartUtils.formatVolume(9999));
        assertEquals("1.23万", ChartUtils.formatVolume(12345));
        assertEquals("2.50亿", ChartUtils.formatVolume(2.5e8));
        assertEquals("1.2万", ChartUtils.formatAmount(12345));
        // Type 11 counts lots of 100 shares, so 12000 becomes 120. Type 0 keeps shares and
        // switches to 万 units.
        assertEquals("120", ChartUtils.formatVolume(stock(11), 12000));
        assertEquals("1.20万", ChartUtils.formatVolume(stock(0), 12000));
    }

    @Test
    public void tradingFollowsEachMarketsSessionsOnWeekdays() {
        StockChartParams aShare = stock(11);
        assertTrue(ChartUtils.isTradingAt(aShare, MONDAY + 600 * MIN));
        // 720 minutes is 12:00 and 900 is 15:00. For type 30, 930 minutes (15:30) is still within
        // its session.
        assertFalse("lunch break", ChartUtils.isTradingAt(aShare, MONDAY + 720 * MIN));
        assertFalse("closed at 15:00", ChartUtils.isTradingAt(aShare, MONDAY + 900 * MIN));
        assertTrue("Hong Kong trades to 16:00", ChartUtils.isTradingAt(stock(30), MONDAY + 930 * MIN));
        // Five days after Monday is Saturday, so 10:00 that day does not count as trading.
        assertFalse("Saturday", ChartUtils.isTradingAt(aShare, MONDAY + 5 * 1440 * MIN + 600 * MIN));

        // At 9:20 (560 minutes) the countdown is 10 minutes. At 8:00 it is 0, so the countdown is
        // not reported at every time before the open.
        assertEquals(10 * MIN, ChartUtils.getOpenCountDownAt(aShare, MONDAY + 560 * MIN));
        assertEquals(0, ChartUtils.getOpenCountDownAt(aShare, MONDAY + 480 * MIN));
    }
}
