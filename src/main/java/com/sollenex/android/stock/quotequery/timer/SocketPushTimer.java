/*
 * Base Runnable for timers that reschedule themselves on a Handler. run logs, calls the subclass's
 * execute, and reposts itself with the returned value as the postDelayed delay in milliseconds. A
 * result of zero or less, such as -1, ends the loop, because nothing is posted. Subclasses also
 * receive the query task and the stock quote they work with.
 */
package com.sollenex.android.stock.quotequery.timer;

import android.os.Handler;

import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.quotequery.PushLogger;
import com.sollenex.android.stock.quotequery.query.SocketPushQueryTask;

public abstract class SocketPushTimer implements Runnable {

    private static final String TAG = "RequestTimerTask";
    private Handler handler;
    private long delay;

    public SocketPushTimer(long delay, Handler handler) {
        this.delay = delay;
        this.handler = handler;
    }

    @Override
    public void run() {
        PushLogger.log(TAG, "run");
        // This local shadows the field; it holds what execute returned, which need not equal
        // getDelay().
        long delay = execute();

        if (delay > 0) { // need loop
            handler.postDelayed(this, delay);
        }
    }

    public long getDelay() {
        return this.delay;
    }

    public abstract long execute();

    public abstract void setQueryTask(SocketPushQueryTask queryTask);

    public abstract void setStockQuote(StockQuoteV4 stockQuote);

}
