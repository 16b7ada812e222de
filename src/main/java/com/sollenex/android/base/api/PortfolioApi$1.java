package com.sollenex.android.base.api;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;

/**
 * Keeps the generic type ArrayList<Stock> available at runtime for Gson.
 */
public final class PortfolioApi$1 extends TypeToken<ArrayList<Stock>> {

    final PortfolioApi portfolio;

    public PortfolioApi$1(PortfolioApi portfolioApi) {
        portfolio = portfolioApi;
    }
}
