/*
 * Portfolio requests sent through the shared foundation request queue, plus a type token for a
 * stock list; the static merge call needs no instance.
 */
package com.sollenex.android.base.api;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 投资组合相关API
 */
public final class PortfolioApi {

    private static PortfolioApi instance = null;

    public static PortfolioApi getInstance() {
        if (instance == null)
            instance = new PortfolioApi();
        return instance;
    }

    /**
     * 合并投资组合
     *
     * @param from_uid :  来源用户
     */
    public static RequestHandle<RequestResult> mergePortfolio(long from_uid, ResponseListener<RequestResult> listener) {
        // from_uid goes out in decimal as a form field of a POST, and the whole reply is parsed
        // into a RequestResult.
        Map<String, String> params = new HashMap<>();
        params.put("from_uid", String.valueOf(from_uid));
        return FoundationManager.getInstance().getRequestQueue().post("/v4/stock/portfolio/merge", params, listener, new GsonRequest<>(RequestResult.class));
    }

    /**
     * Subclassing TypeToken captures ArrayList<Stock>, so getType() gives Gson the full generic
     * type.
     */
    public static final class StockListType extends TypeToken<ArrayList<Stock>> {

        final PortfolioApi portfolio;

        public StockListType(PortfolioApi portfolioApi) {
            portfolio = portfolioApi;
        }
    }
}
