/*
 * Calls the stock module's request methods against the server set up by StandInApiTest and reads
 * the answers one by one. Each callback appends either its response or its error to the inherited
 * answers list, and next() hands back what arrived. Each request is therefore followed by one
 * next() before the following request. The tests cover chart data with and without price
 * adjustment, a quote loaded twice, group creation and follows, and the user's privileges with the
 * order book they allow.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.StandInApiTest;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.manager.StockChartClientImpl;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.RequestResult;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.UserPrivilege;
import com.sollenex.android.stockchart.data.RequestCallback;
import com.sollenex.android.stockchart.model.KlineEntry;
import com.sollenex.android.stockchart.model.TimeSharingData;
import com.sollenex.android.stockchart.util.ChartDataParser;
import com.sollenex.android.trade.history.StockQuotePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StockModuleClientTest extends StandInApiTest {
    /**
     * A lifecycle host whose check always returns true; the callbacks and the chart client are
     * given it as their owner.
     */
    private final LifecycleHost host = () -> true;

    /**
     * Builds a callback for any response type that records either the response or the RequestError
     * in answers. A failed request therefore shows up as a RequestError where the test expects a
     * model, and fails at the cast.
     */
    private <T> HostedCallback<T> callback() {
        return new HostedCallback<T>(host) {
            public void onResponse(T response) {
                answers.add(response);
            }

            public void onErrorResponse(RequestError error) {
                answers.add(error);
            }
        };
    }

    @Test
    public void theChartClientGetsTimeSharingAndAdjustedKlinesFromTheStandIn() throws Exception {
        StockChartClientImpl client = new StockChartClientImpl(host);
        Map<String, String> params = new HashMap<>();
        params.put("symbol", "SH600519");
        params.put("period", "1d");
        // The chart client's RequestCallback is built with null and records a result or an
        // exception in answers the same way.
        client.requestTimeSharing(params, new RequestCallback(null) {
            public void onSuccess(Object result) {
                answers.add(result);
            }

            public void onError(Exception e) {
                answers.add(e);
            }
        });
        TimeSharingData minutes = (TimeSharingData) next();
        // The one-day time-sharing answer must carry a positive last close and at least 60 items.
        assertTrue(minutes.lastClose > 0 && minutes.items.size() >= 60);

        params.put("period", "day");
        params.put("type", "before");
        // begin is one day (86400000 ms) after now and count is -40. The size check on the normal
        // series shows that 40 bars come back.
        params.put("begin", String.valueOf(System.currentTimeMillis() + 86400000L));
        params.put("count", "-40");
        StockModuleClient.getChartKline(params, this.<JsonElement>callback());
        // The same parameters are sent twice, with type before and then normal. Both answers go
        // through ChartDataParser so their bars can be compared index by index.
        List<KlineEntry> before = new ChartDataParser().parseItems((JsonElement) next());
        params.put("type", "normal");
        StockModuleClient.getChartKline(params, this.<JsonElement>callback());
        List<KlineEntry> normal = new ChartDataParser().parseItems((JsonElement) next());
        assertEquals(40, normal.size());
        // Even the last of only 40 bars has ma30 filled in after parsing.
        assertNotNull(normal.get(39).ma30);
        // The dividend in the data lies inside these bars: only earlier closes are adjusted down
        // (the last bar is today's, which trades on every read).
        assertTrue(before.get(0).close < normal.get(0).close);
        // Bar 38, the last one before today's, is equal in both series with zero tolerance, so the
        // dividend falls between bar 0 and bar 38.
        assertEquals(normal.get(38).close, before.get(38).close, 0);
    }

    @Test
    public void aQuoteComesBackAsTheModelAndMovesBetweenTwoCalls() throws Exception {
        // The presenter's listener receives the quote and its params; only the quote is kept.
        StockQuotePresenter presenter = new StockQuotePresenter(RuntimeEnvironment.getApplication(), (quote, params) -> answers.add(quote));
        presenter.loadQuote("00700");
        StockQuote first = (StockQuote) next();
        presenter.loadQuote("00700");
        StockQuote second = (StockQuote) next();
        assertEquals("腾讯控股", first.name);
        assertEquals(100, first.lotSize);
        assertEquals("Asia/Shanghai", first.market.timeZone);
        assertTrue(first._originalJson.contains("\"last_close\""));
        // Two loads of the same symbol differ in price and have a later timestamp, so the second
        // answer is a new read, not the first one reused.
        assertNotEquals(first.current, second.current, 0);
        assertTrue(second.timestamp > first.timestamp);
    }

    @Test
    public void followsGoIntoTheUsersGroupsAndEveryUserIsUnpaid() throws Exception {
        // Creates one category-2 group; its id, read from the portfolio object in the answer,
        // tells it apart from the fixed groups below.
        StockModuleClient.createPortfolio(2, Arrays.asList("白酒"), this.<JsonObject>callback());
        Portfolio group = GsonProvider.getGson().fromJson(((JsonObject) next()).get("portfolio"), Portfolio.class);
        // Follows one symbol into that group by name, in the same category.
        StockModuleClient.followStock(new String[]{"SH600519"}, new String[]{"白酒"}, 2, this.<RequestResult>callback());
        assertTrue(((RequestResult) next()).isSuccess());
        // Lists the groups against this symbol, so each entry's isInclude says whether it holds
        // SH600519.
        StockModuleClient.getPortfolioList(-1, "SH600519", 2, this.<List<Portfolio>>callback());
        for (Portfolio p : (List<Portfolio>) next()) {
            // All, the A-share group and the new group hold it; US, HK and holdings do not.
            assertEquals(p.getType() == 1 || p.getType() == 5 || p.getId() == group.getId(), p.isInclude());
        }

        StockModuleClient.getUserPrivilege(this.<JsonObject>callback());
        JsonObject privilege = (JsonObject) next();
        UserPrivilege parsed = GsonProvider.getGson().fromJson(privilege.get("data"), UserPrivilege.class);
        // Neither the HK level-2 nor the US level-1 privilege has status 1 for this user.
        assertFalse(parsed.hkLv2.status == 1 || parsed.usLv1.status == 1);
        // Under those privileges the order book comes back at level 1, without the bp6 field.
        StockModuleClient.getRealTimePankou("00700", true, this.<JsonObject>callback());
        JsonObject book = ((JsonObject) next()).getAsJsonObject("data");
        assertEquals(1, book.get("level").getAsInt());
        assertFalse(book.has("bp6"));
    }
}
