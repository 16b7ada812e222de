/*
 * Gson type token fixing ArrayList<OrderSheet> as a runtime Type; it keeps the TradeApi given to
 * its constructor.
 */
package com.sollenex.android.base.api;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.trade.model.OrderSheet;

import java.util.ArrayList;

public final class TradeApi$10 extends TypeToken<ArrayList<OrderSheet>> {

    final TradeApi tradeApi;

    public TradeApi$10(TradeApi tradeapi) {
        tradeApi = tradeapi;
    }
}
