package com.sollenex.android.base.api;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.trade.model.AccountFundInfo;

import java.util.List;

/**
 * Keeps List<AccountFundInfo> available at runtime for Gson, since a class literal loses it.
 */
public final class TradeApi$1 extends TypeToken<List<AccountFundInfo>> {

    final TradeApi tradeApi;

    public TradeApi$1(TradeApi api) {
        tradeApi = api;
    }
}
