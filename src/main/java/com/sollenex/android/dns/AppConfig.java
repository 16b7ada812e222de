package com.sollenex.android.dns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The servers requests go to, chosen by the environment: "production" names the app's own hosts
 * over https; "local:PORT" sends every API path to 127.0.0.1 on that port over http (where the
 * stand-in server of stubs/ listens) and resolves the app's host names to 127.0.0.1 as well.
 */
public final class AppConfig {
    static final String API_HOST = "api.broker.example";
    static final String TRADE_HOST = "tc.broker.example";
    private static AppConfig instance;

    public String environment;
    public String appName;
    public String dnsServer;
    public boolean useHttps = true;
    public final Map<String, HostEntry> hostMap = new HashMap<>();
    Context context;
    private String apiHost = API_HOST;
    private String tradeHost = TRADE_HOST;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public synchronized void setEnvironment(String environment) {
        this.environment = environment;
        hostMap.clear();
        apiHost = API_HOST;
        tradeHost = TRADE_HOST;
        useHttps = true;
        if (environment != null && environment.startsWith("local:")) {
            apiHost = tradeHost = "127.0.0.1:" + Integer.parseInt(environment.substring(6));
            useHttps = false;
            hostMap.put(API_HOST, new HostEntry("", "127.0.0.1"));
            hostMap.put(TRADE_HOST, new HostEntry("", "127.0.0.1"));
        }
    }

    /**
     * Trade paths (/tc/...) have their own host; every other API path goes to the API host.
     */
    public synchronized String resolveHost(String path) {
        return path.startsWith("/tc/") ? tradeHost : apiHost;
    }
}
