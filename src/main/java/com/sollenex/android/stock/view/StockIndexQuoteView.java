/*
 * Shows one equal-width cell per stock index with its name, price and percent change, plus the
 * change amount once tapped. While resumed, a runnable that reposts itself asks for prices every
 * five seconds. It goes first through the message service with a one-second timeout, and on a
 * non-200 status, an error or no service, through StockModuleClient over HTTP. Both paths feed
 * update, which writes the prices into the shared StockQuote objects and re-renders.
 * setStockQuoteList builds the cells, and onResume and onPause start and stop the polling.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The index ticker under the watchlist: one cell per index with its price and change, refreshed
 * while resumed through the push socket, or over HTTP when there is no socket or it fails. A tap
 * shows the change amounts as well; back folds them again.
 */
public class StockIndexQuoteView extends LinearLayout {
    /**
     * The gap between polls; the first poll after onResume runs at once.
     */
    private static final long REFRESH_MILLIS = 5000;

    private final Handler handler = new Handler();
    /**
     * Holds the caller's StockQuote objects themselves, so update changes their fields in place;
     * cells.get(i) shows quotes.get(i).
     */
    private final List<StockQuote> quotes = new ArrayList<>();
    private final List<TextView> cells = new ArrayList<>();
    private MessageService service;
    private Fragment containerFragment;
    /**
     * True only between onResume and onPause; update drops replies that arrive outside that span.
     */
    private boolean resumed;
    private boolean expanded;

    /**
     * Polls, then schedules itself again, so one post keeps it running until removeCallbacks.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            requestPrices();
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    public StockIndexQuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                render();
            }
        });
    }

    /** The fragment whose screen holds this ticker. */
    public void setContainerFragment(Fragment fragment) {
        containerFragment = fragment;
    }

    /** Folds the change amounts back in, as back does. */
    public void contract() {
        handleBackPressed();
    }

    public void setService(MessageService service) {
        this.service = service;
    }

    public void setStockQuoteList(List<StockQuote> list) {
        quotes.clear();
        quotes.addAll(list);
        // Old cells are dropped and one cell is made per quote, with zero width and weight 1 so
        // they share the row equally; an empty list leaves no cells and makes each poll return
        // before sending.
        removeAllViews();
        cells.clear();
        for (int i = 0; i < quotes.size(); i++) {
            TextView cell = new TextView(getContext());
            cell.setPadding(8, 8, 8, 8);
            cell.setTextSize(12);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            cells.add(cell);
        }
        render();
    }

    public void onResume() {
        resumed = true;
        // Removing first keeps a second onResume from starting a second polling chain.
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    public void onPause() {
        resumed = false;
        handler.removeCallbacks(refresh);
    }

    /** Folds the change amounts back in; false when there was nothing to fold. */
    public boolean handleBackPressed() {
        // Returning false lets the caller handle back itself when nothing is expanded.
        if (!expanded) {
            return false;
        }
        expanded = false;
        render();
        return true;
    }

    private void requestPrices() {
        final List<String> symbols = new ArrayList<>();
        for (StockQuote quote : quotes) {
            symbols.add(quote.symbol);
        }
        if (symbols.isEmpty()) {
            return;
        }
        if (service == null) {
            requestPricesByHttp(symbols);
            return;
        }
        // Socket request with a one-second limit; the reply is handled on the main thread because
        // update touches views.
        service.send(Request.quoteDelay(symbols, false)).timeout(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        if (response.status != 200) {
                            requestPricesByHttp(symbols);
                            return;
                        }
                        // The body is UTF-8 JSON mapping each symbol to the array that update
                        // reads.
                        Map<String, JsonArray> prices = GsonProvider.getGson().fromJson(
                                new String(response.body, Charset.forName("UTF-8")),
                                new TypeToken<Map<String, JsonArray>>() {
                                }.getType());
                        update(prices);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        requestPricesByHttp(symbols);
                    }
                });
    }

    private void requestPricesByHttp(List<String> symbols) {
        StockModuleClient.getStockQuoteSimplified(symbols, false, new ResponseListener<Map<String, JsonArray>>() {
            @Override
            public void onResponse(Map<String, JsonArray> prices) {
                update(prices);
            }

            // An HTTP error is ignored, so the cells keep their last prices until a later poll
            // succeeds.
            @Override
            public void onErrorResponse(RequestError error) {
            }
        });
    }

    private void update(Map<String, JsonArray> prices) {
        if (!resumed) {
            return;
        }
        for (StockQuote quote : quotes) {
            JsonArray price = prices.get(quote.symbol);
            // Array order is current price, change, percent; symbols missing from the map or with
            // fewer than three entries keep their old values.
            if (price != null && price.size() >= 3) {
                quote.current = price.get(0).getAsDouble();
                quote.change = price.get(1).getAsDouble();
                quote.percent = price.get(2).getAsFloat();
            }
        }
        render();
    }

    private void render() {
        for (int i = 0; i < cells.size(); i++) {
            StockQuote quote = quotes.get(i);
            // Only a rise gets a plus sign, since a fall already prints its minus, and the
            // percent's sign follows the change. Example: current 3012.345, percent 1.234 and
            // change 37.1 give "3012.35 +1.23%", and when expanded, "+37.10" on a third line.
            String sign = quote.change > 0 ? "+" : "";
            String text = String.format("%s\n%.2f %s%.2f%%", quote.name, quote.current, sign, quote.percent);
            if (expanded) {
                text += String.format("\n%s%.2f", sign, quote.change);
            }
            cells.get(i).setText(text);
            cells.get(i).setTextColor(StockColor.getInstance().showColor(quote.change));
        }
    }
}
