/*
 * Subscribes to quote pushes for one symbol or a comma-separated symbol list, and fills gaps with
 * HTTP requests. The queryItem must be a SymbolQuoteItem: getSymbol reads its symbol, and the
 * subscribe and unsubscribe requests also carry its type. On the first poll, and whenever the push
 * path fails, requestQuotes fetches real-time quotes in batches and posts each one as a
 * QuotecWrapper on the default EventBus. It then requests trade history, which is posted as a
 * sticky TradeDetailList. A sticky PankouView.SymbolEvent for the same symbol also triggers a
 * history refresh.
 */
package com.sollenex.android.base.push.pankou;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalrino.messageplatform.protocol.Request;
import com.sollenex.android.base.push.PushLogger2;
import com.sollenex.android.base.push.event.QuotecWrapper;
import com.sollenex.android.base.push.quote.SymbolQuoteItem;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stockchart.holder.TradeDetailList;
import com.sollenex.android.stockchart.model.TradeTick;
import com.sollenex.android.stockchart.view.pankou.PankouView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action0;

public final class QuoteQueryEngine extends PushQueryEngine {

    @Override
    protected final void fetch() {
        // The base class calls this when no message service is set, on send errors or timeouts,
        // and when a reply cannot be parsed.
        requestQuotes();
    }

    @Override
    protected final Request createSendMessage() {
        Request request = null;
        if (queryItem != null) {
            // The cast throws ClassCastException for any other QueryItem type, and PollTask
            // catches and logs it.
            SymbolQuoteItem item = (SymbolQuoteItem) queryItem;
            request = Request.quoteSubscribe(getSymbol(), item.type);
        }
        return request;
    }

    @Override
    protected final Request createCancelMessage() {
        Request request = null;
        if (queryItem != null) {
            SymbolQuoteItem item = (SymbolQuoteItem) queryItem;
            request = Request.quoteUnsubscribe(getSymbol(), item.type);
        }
        return request;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Runs after the base destroy, so the timer is cancelled and the unsubscribe sent before
        // this stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public final void onReceiveEventRefreshDetailHttp(PankouView.SymbolEvent symbolEvent) {
        // TextUtils.equals treats two nulls as equal, so an event without a symbol matches when
        // this engine has none.
        if (TextUtils.equals(symbolEvent.symbol, getSymbol())) {
            requestHistoryTrade();
            // Removing the sticky event stops it being delivered again on later registrations;
            // events for other symbols stay sticky.
            EventBus.getDefault().removeStickyEvent(symbolEvent);
        }
    }

    private void requestQuotes() {
        if (queryItem != null) {
            // Real-time quotes are requested in batches of at most 50 symbols
            List<String> symbolList = Arrays.asList(getSymbol().split(","));
            List<List<String>> lists = new ArrayList<>();
            int limit = 50;
            // Example: 120 symbols give i = 0, 50 and 100, and the last pass has 150 > 120, so it
            // takes subList(100, 120). That makes batches of 50, 50 and 20; a list of 50 or fewer
            // is sent as one batch.
            if (symbolList.size() > limit) {
                for (int i = 0; i < symbolList.size(); i += limit) {
                    if (i + limit > symbolList.size()) {
                        lists.add(symbolList.subList(i, symbolList.size()));
                    } else {
                        lists.add(symbolList.subList(i, i + limit));
                    }
                }
            } else {
                lists.add(symbolList);
            }
            // Each batch is its own request, so a failing batch only logs and does not affect the
            // others.
            for (List<String> list : lists) {
                StockModuleClient.getRealTimeQuotec(TextFormatter.join(list, ","), new ResponseListener() {
                    @Override
                    public void onResponse(Object response) {
                        ArrayList<Quotec> stockQuotes = (ArrayList<Quotec>) response;
                        // A null or empty result posts nothing; the cast expects the client to
                        // return an ArrayList of Quotec.
                        if (stockQuotes != null && stockQuotes.size() > 0) {
                            try {
                                PushLogger2.debug("QuoteQueryEngine", "requestHttpQuotec StockQuote:" + stockQuotes);
                                for (int i = 0; i < stockQuotes.size(); i++) {
                                    Quotec quotec = stockQuotes.get(i);
                                    QuotecWrapper wrapper = new QuotecWrapper(quotec);
                                    wrapper.updated = true;
                                    // Each quote is posted as its own event rather than as one
                                    // list.
                                    EventBus.getDefault().post(wrapper);
                                }
                                PushLogger2.debug("QuoteQueryEngine", "http-股价更新成功");
                            } catch (Exception e) {
                                Logger.info("QuoteQueryEngine", "http-股价更新失败" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        PushLogger2.warn("QuoteQueryEngine", "http-fail，" + error.getMessage());
                    }
                });
            }
            // Called once after all batches are issued; requestHistoryTrade itself skips
            // comma-separated lists.
            requestHistoryTrade();
        }
    }

    private void requestHistoryTrade() {
        String symbol = getSymbol();

        // Trade history is only requested for a single symbol, not a comma-separated list
        if (symbol == null || !symbol.contains(",")) {
            StockModuleClient.getHistoryTrade(getSymbol(), 30, new ResponseListener() {

                @Override
                public void onResponse(Object response) {
                    final JsonObject json = (JsonObject) response;
                    // The JSON is parsed on the io worker rather than on the thread that runs the
                    // callback.
                    ThreadPools.ioWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            ArrayList<TradeTick> tickArrayList = null;
                            // A missing or wrongly typed data or items node leaves the list null,
                            // and nothing is posted.
                            if (json != null && json.has("data") && json.get("data").isJsonObject()) {
                                JsonObject data = json.getAsJsonObject("data");
                                Type listType = new TypeToken<ArrayList<TradeTick>>() {
                                }.getType();
                                if (data.has("items") && data.get("items").isJsonArray()) {
                                    tickArrayList = GsonProvider.getGson().fromJson(data.get("items").getAsJsonArray(), listType);
                                }
                            }

                            if (tickArrayList != null) {
                                try {
                                    PushLogger2.warn("QuoteQueryEngine", "requestHttpDetail StockQuote:" + tickArrayList);
                                    TradeDetailList tradeDetailList = new TradeDetailList(tickArrayList);
                                    // The label comes from getSymbol at the time this task runs,
                                    // so it names the engine's current symbol.
                                    tradeDetailList.label = getSymbol();
                                    tradeDetailList.enabled = true;
                                    // Posted sticky so a subscriber that registers later still
                                    // receives the latest detail list.
                                    EventBus.getDefault().postSticky(tradeDetailList);
                                    Logger.info("QuoteQueryEngine", "http-明细更新成功");
                                } catch (Exception e) {
                                    Logger.info("QuoteQueryEngine", "http-明细更新失败" + e.getMessage());
                                }
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse(RequestError error) {
                    PushLogger2.warn("QuoteQueryEngine", "http-fail，" + error.getMessage());
                }
            });
        }
    }

    final String getSymbol() {
        String symbol = null;
        if (queryItem != null) {
            SymbolQuoteItem item = (SymbolQuoteItem) queryItem;
            // An item built from a string has symbol set, while one built from a StockQuote has a
            // null symbol, so quote.symbol is used.
            symbol = item.symbol != null ? item.symbol : item.quote.symbol;
        }
        return symbol;
    }

    @Override
    protected final void onFirstPoll() {
        // The first tick fetches a snapshot over HTTP in the same run, before the push request is
        // sent.
        requestQuotes();
    }

    @Override
    protected final boolean shouldPoll() {
        if (queryItem != null) {
            SymbolQuoteItem item = (SymbolQuoteItem) queryItem;
            // A comma-separated symbol list is always polled
            if (item.symbol != null && item.symbol.contains(",")) {
                return true;
            }
        }
        if (queryItem != null) {
            SymbolQuoteItem item = (SymbolQuoteItem) queryItem;
            // For quote types that require a privilege, polling runs only while the user holds it;
            // an item built from a string has no quote and is always polled.
            if (item.quote != null && StockTypeUtils2.requiresPrivilege(item.quote.type)) {
                return UserPrivilegeManager.instance().havePrivilege(item.quote.type);
            }
        }
        return true;
    }
}
