/*
 * Wires the app's shared services at process start. FoundationManager gets the Application context
 * and a debug listener, then a RequestManager built from the environment setting becomes its
 * request queue, with a token provider that reads the stored token on each call. The theme, stock
 * colors, routes and stock module are set up next. A guest session is requested if none is stored.
 * Finally a broadcast receiver is registered for connectivity, screen-off, system-dialog and
 * event-track actions, and configuration loading starts.
 */
package com.sollenex.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.base.AppBroadcastReceiver;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.AppConfigLoader;
import com.sollenex.android.common.H5WebViewActivity;
import com.sollenex.android.common.account.BindingPhoneNumActivity;
import com.sollenex.android.common.account.LoginOptionActivity;
import com.sollenex.android.common.account.Session;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.RequestQueue;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.net.RequestManager;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.base.StockModule;
import com.sollenex.android.stock.stockcolor.StockColorType;
import com.sollenex.android.search.StockSearchActivity;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeHistoryActivity;

/**
 * Starts the app's services: the foundation (context, request queue), the session, the theme and
 * the routes. The API environment is the setting "sollenex.environment" ("production" unless set;
 * "local:PORT" points every API host at this machine).
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FoundationManager foundation = FoundationManager.getInstance();
        foundation.context = this;
        // Mirrors the online flag into ThemeManager and announces it app-wide by a local
        // broadcast: USER_ONLINE for true, USER_OFFLINE for false.
        foundation.listener = new FoundationManager.OnDebugChangeListener() {
            @Override
            public void onDebugChanged(boolean online) {
                ThemeManager.getInstance().userOnline = online;
                LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(new Intent(online
                        ? "com.sollenex.android.intent.action.USER_ONLINE" : "com.sollenex.android.intent.action.USER_OFFLINE"));
            }
        };

        RequestManager.ClientConfig config = new RequestManager.ClientConfig(this);
        // Read from a Java system property, falling back to production when the property is unset.
        config.environment = System.getProperty("sollenex.environment", "production");
        RequestManager requestManager = new RequestManager(config);
        // Evaluated per request rather than captured once, so a token stored later by setSession
        // is picked up; a missing token is sent as an empty string, never null.
        requestManager.setTokenProvider(new RequestQueue.TokenProvider() {
            @Override
            public String getToken() {
                String token = SessionManager.AccountManager.getInstance().token;
                return token == null ? "" : token;
            }
        });
        // The RequestManager is installed as the foundation's request queue only after its token
        // provider is set.
        foundation.requestQueue = requestManager;

        ThemeManager.getInstance().apply();
        StockColor.init(this, null);
        // Fills the router returned by Router.recreate() with this app's route table.
        registerRoutes(Router.recreate());
        StockModule.getInstance().init(this, StockColorType.getDefaultType());
        // The stock module gets a factory rather than an Intent, so each call builds a fresh
        // Intent for MessageService.
        StockModule.getInstance().setMessageServiceIntentCreator(new StockModule.MessageServiceIntentCreator() {
            @Override
            public Intent createIntent() {
                return new Intent(MainApplication.this, MessageService.class);
            }
        });

        // Runs only when hasSession is false; an already stored session, guest or logged in, is
        // kept.
        if (!SessionManager.AccountManager.getInstance().hasSession) {
            requestGuestSession();
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("action.snb.receiver.snb_event_track");
        // On API 33 and above, the three-argument overload with RECEIVER_NOT_EXPORTED is used, so
        // the receiver is not exported to other apps. Older versions lack that overload and use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(new AppBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new AppBroadcastReceiver(), filter);
        }
        // Configuration loading starts last, after the request queue has been installed.
        new AppConfigLoader().load();
    }

    private void registerRoutes(Router router) {
        router.registerRoute("router://status_detail", StatusDetailActivity.class);
        router.registerRoute("router://trade_order", OrderFullActivity.class);
        router.registerRoute("router://login", LoginOptionActivity.class);
        router.registerRoute("router://remote_web_view", H5WebViewActivity.class);
        router.registerRoute("router://h5_local_web_view", H5WebViewActivity.class);
        router.registerRoute("router://bind_phone", BindingPhoneNumActivity.class);
        router.registerRoute("router://stock_search", StockSearchActivity.class);
        router.registerRoute("router://trade_orders", TradeHistoryActivity.class);
    }

    /** A guest session (a token without a user) lets the app call the API before anyone logs in. */
    private void requestGuestSession() {
        // Called with null for all three leading arguments; the result arrives asynchronously
        // through the listener below.
        AccountApi.getInstance().loginByPassword(null, null, null, new ResponseListener<LoginResult>() {
            @Override
            public void onResponse(LoginResult result) {
                Session session = new Session();
                session.accessToken = result.accessToken;
                session.refreshToken = result.refreshToken;
                // Multiplies the server value by 1000 × 60, treating it as minutes and storing
                // milliseconds: 30 becomes 1,800,000.
                session.expiresIn = result.expiresIn * 1000 * 60;
                // Stamped with the local clock at the moment the response arrives.
                session.loginTime = System.currentTimeMillis();
                // setSession only updates memory and the derived fields; the save() call on the
                // next line is what writes the session to the store.
                SessionManager.AccountManager.getInstance().setSession(session);
                SessionManager.AccountManager.getInstance().save();
            }

            @Override
            public void onErrorResponse(RequestError error) {
                // The error goes to ErrorHandler with false as the second argument; no retry is
                // made here.
                ErrorHandler.handle(error, false);
            }
        });
    }
}
