/*
 * Hosts the chart fragment in a small activity and feeds it generated bars and a minute series
 * through an injected data source. It then checks drawing, labels, press-and-hold details, live
 * quote updates, periodic refresh and loading older bars on drag. start injects the source and
 * indicator settings before the fragment is committed, then lays the window out at 480×800. layout
 * drains the main looper, so posted loads finish before assertions. Every price the tests expect
 * follows from the source's formulas: close 10 + i / 10 for bar i.
 */
package com.sollenex.android.stockchart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollenex.android.R;
import com.sollenex.android.stockchart.data.KlineDataSource;
import com.sollenex.android.stockchart.data.RequestCallback;
import com.sollenex.android.stockchart.model.IndicatorSelection;
import com.sollenex.android.stockchart.model.IndicatorSetting;
import com.sollenex.android.stockchart.model.KlineEntry;
import com.sollenex.android.stockchart.model.PriceBand;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.model.TimeSharingData;
import com.sollenex.android.stockchart.model.TimeSharingEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the chart's System.currentTimeMillis() reads Robolectric's clock, set to NOW.
@Config(instrumentedPackages = "com.sollenex.android.stockchart")
public class ChartFragmentTest {

    /** Monday 2026-01-05 10:30 in Shanghai. */
    static final long NOW = 1767580200000L;
    static final long MIN = 60000L, DAY = 86400000L;

    /**
     * The theme is set before super.onCreate so it is in force when the window is built. The
     * FrameLayout gets an id one above android.R.id.content, distinct from the platform's, which
     * start uses as the fragment container.
     */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle state) {
            setTheme(R.style.StockChartTheme);
            super.onCreate(state);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.content + 1);
            setContentView(root);
        }
    }

    /**
     * Bars of a steady climb: bar i closes at 10 + i / 10 and trades 1000 (i + 1). Day bars end the
     * day before NOW, minute bars run from 9:30; the newest minute bar is still forming, so a
     * request from inside it gets it again.
     */
    static final class Source implements KlineDataSource {
        int minuteBars = 60;

        @Override
        public void requestKline(Map<String, String> params, RequestCallback<JsonElement> callback) {
            // A period ending in "m" selects minute bars. Anything else, such as "day", selects
            // day bars.
            boolean minute = params.get("period").endsWith("m");
            long step = minute ? MIN : DAY;
            // Minute bars start 60 minutes before NOW, so 60 bars end just before NOW, and a 61st
            // bar would sit at NOW itself. Day bars start 100 days back, so bar 99 is the day
            // before NOW.
            long first = minute ? NOW - 60 * MIN : NOW - 100 * DAY;
            int bars = minute ? minuteBars : 100;
            long begin = Long.parseLong(params.get("begin"));
            int count = Integer.parseInt(params.get("count"));
            JsonArray items = new JsonArray();
            for (int i = 0; i < bars; i++) {
                long t = first + i * step;
                // A negative count asks for bars strictly before begin. A non-negative count asks
                // for bars whose span has not ended by begin, which includes the bar containing
                // begin. For example, begin = NOW with 61 minute bars matches only the bar at NOW.
                if (count < 0 ? t < begin : t + step > begin) {
                    double close = 10 + i / 10.0;
                    JsonArray row = new JsonArray();
                    // Each row is timestamp, open, close, high, low, volume, matching the column
                    // names below. For bar 99 that gives close 19.9, high 20.1 and low 19.6.
                    for (Number n : new Number[]{t, close - 0.05, close, close + 0.2, close - 0.3, 1000 * (i + 1)}) {
                        row.add(new JsonPrimitive(n));
                    }
                    items.add(row);
                }
            }
            // Trims to |count| rows. A backward request keeps the newest bars by dropping from the
            // front; a forward request keeps the oldest by dropping from the end.
            while (items.size() > Math.abs(count)) {
                items.remove(count < 0 ? 0 : items.size() - 1);
            }
            JsonObject json = new JsonObject();
            JsonArray columns = new JsonArray();
            for (String c : new String[]{"timestamp", "open", "close", "high", "low", "volume"}) {
                columns.add(c);
            }
            json.add("column", columns);
            json.add("item", items);
            callback.onSuccess(json);
        }

        @Override
        public void requestTimeSharing(Map<String, String> params, RequestCallback<TimeSharingData> callback) {
            TimeSharingData data = new TimeSharingData();
            data.lastClose = 10;
            data.items = new ArrayList<>();
            // Builds 61 points from NOW − 60 minutes to NOW. The last point has current 10.60 and
            // average 10.30 against a previous close of 10.
            for (int i = 0; i <= 60; i++) {
                TimeSharingEntry entry = new TimeSharingEntry();
                entry.timestamp = NOW - (60 - i) * MIN;
                entry.current = 10 + i / 100.0;
                entry.avgPrice = 10 + i / 200.0;
                entry.volume = 100L * (i + 1);
                data.items.add(entry);
            }
            callback.onSuccess(data);
        }
    }

    Source source = new Source();
    ChartFragment fragment;

    @Before
    public void setClock() {
        SystemClock.setCurrentTimeMillis(NOW);
    }

    ChartFragment start(String period) {
        StockChartParams stock = new StockChartParams("SH600000");
        // Index 11 is the type that ChartUtilsTest treats as an A-share market.
        stock.index = 11;
        stock.volume = 0.01;
        stock.period = 100;
        Bundle args = new Bundle();
        args.putParcelable("extra_stock", stock);
        args.putString("extra_period", period);
        fragment = new ChartFragment();
        fragment.setArguments(args);
        // Both providers are assigned before the fragment is added, so they are in place when it
        // first loads data. commitNow attaches it synchronously.
        fragment.dataProvider = source;
        fragment.klineSettingProvider = new BaseChartFragment.KlineSettingProvider() {
            @Override
            public IndicatorSelection getKlineSetting() {
                IndicatorSelection selection = new IndicatorSelection();
                selection.setTopIndicators(settings("MA", "BOLL"));
                selection.setBottomIndicators(settings("成交量", "MACD", "KDJ"));
                return selection;
            }
        };
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, fragment).commitNow();
        layout();
        return fragment;
    }

    void layout() {
        View root = fragment.getActivity().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Idling the main looper runs work posted during setup or layout, such as data callbacks,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<IndicatorSetting> settings(String... keys) {
        List<IndicatorSetting> list = new ArrayList<>();
        for (String key : keys) {
            IndicatorSetting setting = new IndicatorSetting();
            setting.key = key;
            setting.enable = true;
            list.add(setting);
        }
        return list;
    }

    /**
     * Renders into an off-screen bitmap the size of the view, so its drawing code runs and fills
     * in state such as the overlay's time text.
     */
    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    String text(int id) {
        return ((TextView) fragment.rootView.findViewById(id)).getText().toString();
    }

    @Test
    public void drawsTimeSharingThenKlineAndAPressShowsTheCandleUnderIt() {
        start("1d");
        assertEquals(61, fragment.stockChartView.getDataSize());
        draw(fragment.stockChartView);
        draw(fragment.overlayView);
        // From the last point: change 10.60 − 10 = +0.60, and 0.60 / 10 = +6.00%.
        assertEquals("均价:10.30  最新:10.60  +0.60  +6.00%", text(R.id.small_chart_data_indicator_label_view));

        fragment.changePeriod("day");
        // Switching periods changes the views, so the window is laid out again before the kline
        // chart is drawn.
        layout();
        draw(fragment.klineChartView);
        List<KlineEntry> shown = fragment.klineChartView.getShowData();
        assertEquals(fragment.klineChartView.getCandleCount(), shown.size());
        // The newest shown candle is day bar 99, whose close is 10 + 99 / 10 = 19.9.
        assertEquals(10 + 99 / 10.0, shown.get(shown.size() - 1).close, 1e-9);

        int index = 10;
        // Aims at the centre of the eleventh visible candle. Each slot is candleWidth + candleGap
        // wide, and the chart starts one pixel in.
        float x = 1 + fragment.klineChartView.candleWidth / 2 + index * (fragment.klineChartView.candleWidth + fragment.klineChartView.candleGap);
        fragment.gestureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 40, 0));
        // The finger stays down for 600 ms of looper time before the labels are read, so
        // press-and-hold handling has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        KlineEntry candle = shown.get(index);
        assertEquals(String.format("%.2f", candle.close), text(R.id.current_kline_close));
        assertEquals(String.format("%.2f", candle.high), text(R.id.current_kline_high));
        assertEquals(String.format("%.2f", candle.low), text(R.id.current_kline_low));
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.small_chart_current_kline_info).getVisibility());
        draw(fragment.overlayView);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(candle.timestamp), fragment.overlayView.getTimeText());

        // Lifting the finger hides the candle detail panel again.
        fragment.gestureView.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, x, 40, 0));
        assertEquals(View.INVISIBLE, fragment.rootView.findViewById(R.id.small_chart_current_kline_info).getVisibility());
    }

    @Test
    public void realtimeUpdatesGrowTheNewestCandleOnly() {
        // Committed before start, so the preference is already stored when the fragment is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_kline_type", "normal").commit();
        start("day");
        PriceBand band = new PriceBand();
        band.closePrice = 30;
        band.minPrice = 1;
        // The newest day bar has high 20.1 and low 19.6. A quote closing at 30 lifts its close and
        // high to 30. Its low stays 19.6 even though the band's minPrice is 1.
        fragment.onQuoteUpdate(band);
        List<KlineEntry> candles = fragment.klineChartView.getData();
        KlineEntry last = candles.get(candles.size() - 1);
        assertEquals(30, last.close, 0);
        assertEquals(30, last.high, 0);
        assertEquals(19.6, last.low, 1e-9);

        fragment.changePeriod("1m");
        assertEquals(60, fragment.klineChartView.getData().size());
        // Adds the still-forming bar at NOW. After 61 seconds of looper time the fragment has
        // asked again and appended it after the 60 it had.
        source.minuteBars = 61;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        List<KlineEntry> data = fragment.klineChartView.getData();
        assertEquals(61, data.size());
        assertTrue(data.get(60).timestamp > data.get(59).timestamp);
    }

    @Test
    public void draggingToTheOldestCandleLoadsOlderOnesAndZoomWidensCandles() {
        start("day");
        // The first load holds 63 of the 100 day bars.
        assertEquals(63, fragment.klineChartView.getData().size());
        // A 300-pixel drag to the right moves toward older candles. Reaching the oldest makes the
        // fragment ask backward, and the source fills in the rest down to bar 0, whose close is
        // 10.0.
        fragment.gestureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 40, 0));
        fragment.gestureView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 400, 40, 0));
        fragment.gestureView.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 400, 40, 0));
        List<KlineEntry> data = fragment.klineChartView.getData();
        assertEquals(100, data.size());
        assertEquals(10.0, data.get(0).close, 1e-9);

        int count = fragment.klineChartView.getCandleCount();
        // Zooming in widens each candle, so fewer fit across the same width.
        fragment.floatButtons.findViewById(R.id.float_btn_plus).performClick();
        assertTrue(fragment.klineChartView.getCandleCount() < count);
    }
}
