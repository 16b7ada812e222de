/*
 * Timer that runs its query task repeatedly. Each execute calls query and returns the configured
 * delay, so the base class reposts it, until isStopLoop reports true; it then returns -1 and the
 * loop ends. setQueryTask must be called before the first run, because execute reads queryTask
 * without a null check.
 */
package com.sollenex.android.stock.quotequery.timer;

import android.os.Handler;

import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.quotequery.query.SocketPushQueryTask;

public class IndexTimer extends SocketPushTimer {
    private SocketPushQueryTask queryTask;

    public IndexTimer(long delay, Handler handler) {
        super(delay, handler);
    }

    @Override
    public void setQueryTask(SocketPushQueryTask queryTask) {
        this.queryTask = queryTask;
    }

    @Override
    public long execute() {
        // Checking isStopLoop before querying means no query is sent once the task asks to stop.
        if (!queryTask.isStopLoop()) {
            queryTask.query();
            return getDelay();
        } else {
            return -1;
        }
    }

    /**
     * This timer takes no part in quotes; the call is accepted and ignored.
     */
    @Override
    public void setStockQuote(StockQuoteV4 stockQuote) {}
}
