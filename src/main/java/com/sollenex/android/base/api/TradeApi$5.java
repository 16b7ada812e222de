/*
 * Gson type token fixing ArrayList<OrderCondition> as a runtime Type; it keeps the TradeApi given
 * to its constructor.
 */
package com.sollenex.android.base.api;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.trade.model.OrderCondition;

import java.util.ArrayList;

public final class TradeApi$5 extends TypeToken<ArrayList<OrderCondition>> {

    final TradeApi tradeApi;

    public TradeApi$5(TradeApi api) {
        tradeApi = api;
    }
}
