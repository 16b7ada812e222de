/*
 * Receives the HTTP broker-queue reply for one PankouQueryEngine request and records the engine's
 * symbol when the request is built. A non-null JsonObject is handed to BrokerUpdateTask on the IO
 * worker, and an error is only printed and logged.
 */
package com.sollenex.android.base.push.pankou;

import com.google.gson.JsonObject;
import com.sollenex.android.base.push.PushLogger2;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

final class BrokerResponseListener implements ResponseListener {

    // The symbol asked for, so a late answer is not taken for the stock shown now.
    final String symbol;

    BrokerResponseListener(PankouQueryEngine engine) {
        this.symbol = engine.getSymbol();
    }

    @Override
    public final void onResponse(Object o) {
        JsonObject jo = (JsonObject) o;
        // A null reply posts nothing.
        if (jo != null) {
            ThreadPools.ioWorker.schedule(new BrokerUpdateTask(this, jo));
        }
    }

    @Override
    public final void onErrorResponse(RequestError e) {
        e.printStackTrace();
        PushLogger2.warn("PankouQueryEngine", "http经纪商更新失败，" + e.getMessage());
    }

}
