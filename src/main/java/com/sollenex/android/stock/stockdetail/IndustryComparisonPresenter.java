/*
 * Fetches the industry comparison for one stock and passes the parsed result to the view. On
 * success the nested JSON is split into the peer list, an industry-average entry and the industry
 * name, which go to showData together. On failure the error goes to the shared handler before the
 * view is told that loading failed.
 */
package com.sollenex.android.stock.stockdetail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.IndustryComparisonStock;

import java.util.List;

public class IndustryComparisonPresenter implements IndustryComparisonContract.Presenter {
    private IndustryComparisonContract.View mView = null;

    public IndustryComparisonPresenter(IndustryComparisonContract.View view) {
        this.mView = view;
    }

    @Override
    public void start() {
        // nothing to do
    }

    @Override
    public void destroy() {
        // nothing to do
    }

    @Override
    public void loadData(String symbol, String industryCode) {
        requestIndustryComparisonStocks(symbol, industryCode);
    }


    private void requestIndustryComparisonStocks(String symbol, String industryCode) {
        // The view is cast to LifecycleHost to host the callback, so any view given to the
        // constructor must also implement that interface or this cast throws.
        StockModuleClient.getIndustryCompanyList(symbol, industryCode, new HostedCallback<JsonObject>((LifecycleHost) mView) {
            @Override
            public void onResponse(JsonObject jsonObjec) {
                // The response must hold this object with "list", "indname" and "avg" entries;
                // Gson's get returns null for an absent key, so the chained calls would then
                // throw.
                JsonObject all = jsonObjec.get("tqFinFinmainindexOfIndustry").getAsJsonObject();
                JsonArray listJsonArray = all.get("list").getAsJsonArray();
                String industryName = all.get("indname").getAsString();
                JsonObject avgJsonObject = all.get("avg").getAsJsonObject();

                // The anonymous TypeToken keeps the List element type at runtime so Gson builds
                // IndustryComparisonStock items.
                List<IndustryComparisonStock> data = GsonProvider.getGson().fromJson(listJsonArray, new TypeToken<List<IndustryComparisonStock>>() {
                }.getType());
                IndustryComparisonStock avg = GsonProvider.getGson().fromJson(avgJsonObject,IndustryComparisonStock.class);
                mView.showData(data, avg, industryName);
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error, true);
                mView.onLoadDataFailed();
            }


        });
    }
}
