/*
 * Contract for a query task that a push timer drives: IndexTimer calls isStopLoop and then query
 * on each cycle, while setService, setParam and setStockQuote supply the task's inputs.
 */
package com.sollenex.android.stock.quotequery.query;

import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.quotequery.param.SocketPushParam;

public interface SocketPushQueryTask {
    void onHeartbeatTimeout();

    void setService(MessageService service);

    void setStockQuote(StockQuoteV4 stockQuote);

    void reset();

    void cancel();

    void query();

    boolean isStopLoop();

    void setParam(SocketPushParam param);
}
