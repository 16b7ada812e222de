/*
 * Exercises StockBigChartActivity, opened over three quotes with a start index and the day period,
 * and the KLineSettingActivity whose choices the chart shows. open binds the message service
 * first, then builds the activity and turns the main looper until the price view leaves its "--"
 * placeholder. Tests step through the list with the next and previous buttons and read the index
 * returned on close. They compare a later price with the chart's stock. They also change indicator
 * settings in separate settings activities, either while the chart is paused or when they are
 * reopened.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.MainActivityTest;
import com.sollenex.android.R;
import com.sollenex.android.StandInPushTest;
import com.sollenex.android.common.ui.widget.SwitchView;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.fragment.KlineIndicatorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The full-screen chart over a list of stocks, and the K-line settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class StockBigChartActivityTest extends StandInPushTest {

    /**
     * Turns the main looper up to 100 rounds, sleeping 50 ms between them, until the current price
     * text differs from until. With null it idles once and returns. After the last round it
     * returns without failing, so the caller's own assertions report a text that never changed.
     */
    static void idle(ActivityController<?> c, String until) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            TextView price = c.get().findViewById(R.id.currentPriceView);
            if (until == null || !price.getText().toString().equals(until)) return;
            Thread.sleep(50);
        }
    }

    private ActivityController<StockBigChartActivity> open(int index) throws Exception {
        ArrayList<StockQuote> list = new ArrayList<>();
        list.add(new StockQuote("SH600519", "贵州茅台", 11));
        list.add(new StockQuote("00700", "腾讯控股", 30));
        list.add(new StockQuote("AAPL", "苹果", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockBigChartActivity.class)
                .putParcelableArrayListExtra(StockBigChartActivity.EXTRA_STOCK_LIST, list)
                .putExtra(StockBigChartActivity.EXTRA_STOCK_INDEX, index)
                .putExtra(StockBigChartActivity.EXTRA_CHART_PERIOD, "day");
        // Bound before the activity is built, so the service is already in place at the first
        // lifecycle call.
        MainActivityTest.bindMessageService();
        ActivityController<StockBigChartActivity> c = Robolectric.buildActivity(StockBigChartActivity.class, intent).setup();
        // Waiting past "--" means the first quote is on screen before any test reads it.
        idle(c, "--");
        return c;
    }

    private static String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.stockCodeView)).getText().toString();
    }

    @Test
    public void stepsToTheNextStockAndBackAndReturnsWhereItStopped() throws Exception {
        ActivityController<StockBigChartActivity> c = open(2);
        StockBigChartActivity a = c.get();
        assertEquals("AAPL", shown(a));
        // The placeholder has no percent sign, so a "%" in the text marks a quote that has
        // arrived.
        assertTrue("the quote came from the server", ((TextView) a.findViewById(R.id.currentPriceView)).getText().toString().contains("%"));

        a.findViewById(R.id.nextBtnView).performClick();   // past the end: back to the first
        // With null, one looper pass is enough for the switched-to stock's code to show.
        idle(c, null);
        assertEquals("SH600519", shown(a));
        KlineIndicatorFragment chart = (KlineIndicatorFragment) a.getSupportFragmentManager().findFragmentById(R.id.chart_fragment_container);
        // The period from the intent stays with the chart after switching stocks.
        assertEquals("day", chart.getPeriod());
        a.findViewById(R.id.prvBtnView).performClick();
        idle(c, null);
        assertEquals("AAPL", shown(a));

        // Going forward from 2 wraps to 0 and back returns to 2, so closing reports 2 with
        // RESULT_OK.
        a.findViewById(R.id.closeBtnView).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra(StockBigChartActivity.EXTRA_STOCK_INDEX, -1));
    }

    @Test
    public void aPushedPriceReachesTheChartAsItsCurrentPrice() throws Exception {
        ActivityController<StockBigChartActivity> c = open(0);
        TextView price = c.get().findViewById(R.id.currentPriceView);
        // This first text is the quote read at open. Waiting until it changes means a later price
        // has been applied.
        String http = price.getText().toString();
        idle(c, http);
        KlineIndicatorFragment chart = (KlineIndicatorFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.chart_fragment_container);
        String shown = price.getText().toString();
        // The price text is a number followed by a parenthesised part. The number before '(' must
        // equal the chart stock's highPrice at two decimals, e.g. 12.30(...) against 12.3.
        assertEquals(shown.substring(0, shown.indexOf('(')), String.format("%.2f", chart.stock.highPrice));
    }

    @Test
    public void klineSettingsSavedOnTheirScreenChangeTheChartsIndicators() throws Exception {
        ActivityController<StockBigChartActivity> c = open(0);
        KlineIndicatorFragment chart = (KlineIndicatorFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.chart_fragment_container);
        // BOLL starts enabled among the main-chart indicators.
        assertTrue(chart.klineChartView.hasTopIndicator("BOLL"));

        // The chart is paused while the settings activity runs and is resumed only after that
        // activity is destroyed. One looper pass after resume is enough for the chart to drop BOLL
        // without being rebuilt.
        c.pause();
        ActivityController<KLineSettingActivity> settings = Robolectric.buildActivity(KLineSettingActivity.class).setup();
        ListView primary = settings.get().findViewById(R.id.primary_chart_items);
        // Row 1 of the primary list is BOLL, which the name check confirms before its switch is
        // tapped.
        View bollRow = primary.getChildAt(1);
        assertEquals("布林线(BOLL)", ((TextView) bollRow.findViewById(R.id.name)).getText().toString());
        bollRow.findViewById(R.id.enable).performClick();
        settings.pause().stop().destroy();

        c.resume();
        ShadowLooper.idleMainLooper();
        assertFalse(chart.klineChartView.hasTopIndicator("BOLL"));
        // Only BOLL was switched off; MA stays among the top indicators.
        assertTrue(chart.klineChartView.hasTopIndicator("MA"));
    }

    @Test
    public void aDraggedIndicatorKeepsItsPlaceAndATappedSwitchItsStateWhenTheSettingsReopen() throws Exception {
        ActivityController<KLineSettingActivity> settings = Robolectric.buildActivity(KLineSettingActivity.class).setup();
        ListView secondary = settings.get().findViewById(R.id.secondary_chart_items);
        // The finger goes to 0.9 and then 2.1 row heights below row 1's top, past the next row.
        // The switch of the row then at position 2 is tapped.
        WatchlistTest.touch(secondary.getChildAt(1), 0.4f, 1.6f);
        WatchlistTest.touch(secondary.getChildAt(2).findViewById(R.id.enable));
        // A new settings activity is built after the first is destroyed, so its rows come from
        // what the first one stored, not from shared views.
        settings.pause().stop().destroy();

        secondary = Robolectric.buildActivity(KLineSettingActivity.class).setup().get().findViewById(R.id.secondary_chart_items);
        assertEquals("KDJ", ((TextView) secondary.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("MACD", ((TextView) secondary.getChildAt(2).findViewById(R.id.name)).getText().toString());
        // The row at position 2 after reopening, MACD, has its switch off.
        assertFalse(((SwitchView) secondary.getChildAt(2).findViewById(R.id.enable)).opened);
    }
}
