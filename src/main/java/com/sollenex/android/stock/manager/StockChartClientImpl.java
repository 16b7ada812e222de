/*
 * Adapts the chart module's KlineDataSource interface to StockModuleClient requests. Each request
 * method forwards its parameter map to the matching client call and relays success or error to the
 * caller's RequestCallback. Every client callback is a HostedCallback bound to the LifecycleHost
 * given at construction. A null listener is accepted, and results are then dropped.
 */
package com.sollenex.android.stock.manager;

import com.google.gson.JsonElement;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stockchart.data.RequestCallback;
import com.sollenex.android.stockchart.data.KlineDataSource;
import com.sollenex.android.stockchart.model.TimeSharingData;

import java.util.Map;

public class StockChartClientImpl implements KlineDataSource {

    /**
     * Lifecycle owner handed to every HostedCallback this class creates; it is set once in the
     * constructor.
     */
    private LifecycleHost host;

    public StockChartClientImpl(LifecycleHost host) {
        this.host = host;
    }

    @Override
    public void requestTimeSharing(Map<String, String> params, final RequestCallback<TimeSharingData> listener) {
        StockModuleClient.getTimeSharingList(params, new HostedCallback<TimeSharingData>(host) {

            @Override
            public void onResponse(TimeSharingData response) {
                // The null check lets callers fire a request without caring about its result.
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    @Override
    public void requestKline(Map<String, String> params, final RequestCallback<JsonElement> listener) {
        StockModuleClient.getChartKline(params, new HostedCallback<JsonElement>(host) {

            @Override
            public void onResponse(JsonElement response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

}
