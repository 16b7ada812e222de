/*
 * Tracks connectivity for the UI. A connect marks the shared NetworkState connected and makes the
 * top BaseActivity redraw its network state and refresh. A disconnect marks it disconnected and
 * starts a once-a-second loop that repeats until NetworkState is connected again, sending a ping
 * request on each pass while the user is online. The private networkAvailable flag keeps a second
 * disconnect from starting a second loop, and only onNetworkConnected clears it.
 */
package com.sollenex.android.base;

import android.os.Handler;

import com.google.gson.JsonObject;
import com.sollenex.android.base.api.ResultParser;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.error.NetworkState;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.log.AppLogger;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

import java.util.HashMap;

/**
 * network state manager.
 */
final class NetworkStateManager {
    private static boolean networkAvailable = true;
    /**
     * Created at class load, so it posts to the looper of the thread that first uses this class.
     */
    private static Handler handler = new Handler();

    public static void onNetworkConnected() {
        // Resetting this lets the next disconnect start a new ping loop.
        NetworkStateManager.networkAvailable = true;
        NetworkState.getInstance().connected = true;

        if (BaseActivity.getTopActivity() != null) {
            BaseActivity.getTopActivity().renderNetworkStateUI(true);
            BaseActivity.getTopActivity().refreshPage();
        }

        AppLogger.debug("SNBNetworkManager", "network is available");
    }

    public static void onNetworkDisconnected() {
        NetworkState.getInstance().connected = false;

        if (BaseActivity.getTopActivity() != null) {
            BaseActivity.getTopActivity().renderNetworkStateUI(false);
        }

        if (networkAvailable) {
            schedulePing();
        }
    }

    private static void schedulePing() {
        // Cleared before posting so further disconnects skip schedulePing while this loop runs.
        networkAvailable = false;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable fires one second later; once connected, the loop
                // stops.
                if (!NetworkState.getInstance().connected) {
                    schedulePing();
                }
            }
        }, 1000);


        if (ThemeManager.getInstance().userOnline) {
            AppLogger.debug("SNBNetworkManager", "send a ping");

            TradeApi.getInstance();
            // Both callbacks are empty, so the ping's response and any error are discarded.
            ResponseListener listener = new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                }

                @Override
                public void onErrorResponse(RequestError error) {
                }
            };
            HashMap<String, String> params = new HashMap<>();
            ResultParser<JsonObject> parser = new ResultParser<>(JsonObject.class);
            FoundationManager.getInstance().getRequestQueue().request("/tc/snowx/IB/trade/ping", params, listener, parser);
        }
    }
}
