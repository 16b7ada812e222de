/*
 * Fetches several remote configs once a user session exists, and gives each reply to its own
 * callback, which writes it to prefs or SettingsStore. load polls every second until
 * AccountManager has a session, then runs loadConfigs five seconds later on
 * ThreadPools.mainThreadWorker. loadConfigs retries every second through DelayedConfigTask while
 * the network is down or a login is running. The constructor reruns load on each LOGGED_IN local
 * broadcast. Timestamp-based fetches send the stored updated value that their callback writes
 * back.
 */
package com.sollenex.android.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.AccountManager;
import com.sollenex.android.base.api.ApiClient;
import com.sollenex.android.base.storage.prefs.DefaultPrefs;
import com.sollenex.android.base.storage.prefs.UserLogonDataPrefs;
import com.sollenex.android.common.json.DeviceInfo;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.net.parser.GsonRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * Loads remote app configurations and stores them in the local preferences.
 */
public final class AppConfigLoader {

    /**
     * Read by the callbacks as loader.context and loader.prefs.
     */
    Context context;
    SharedPreferences prefs;

    /**
     * Returns true when the ads for one date key must be saved. An empty array gives true.
     * Otherwise the updated_at of the first new ad is compared with the first stored ad under the
     * same key in ad_launch_json: stored 100 and new 100 gives false, and 100 against 120 gives
     * true. A missing key, an empty stored array or a missing updated_at also gives true.
     */
    static boolean needsAdRefresh(final JsonArray ads, final String todayStr) {
        boolean needsRefresh = false;

        if (ads.size() == 0) {
            needsRefresh = true;
        } else if (ads.size() > 0) {
            JsonObject newAdConfig = ads.get(0).getAsJsonObject();
            // The default "{}" parses to an empty object, so with nothing stored the has check
            // fails and the result is true.
            String existingAdConfigJson = SettingsStore.getInstance().getString("ad_launch_json", "{}");
            JsonObject existingAdConfig = GsonProvider.getGson().fromJson(existingAdConfigJson, JsonObject.class);

            if (newAdConfig != null && existingAdConfig != null &&
                    existingAdConfig.has(todayStr) && existingAdConfig.get(todayStr).getAsJsonArray().size() > 0) {
                JsonObject existingAdConfig0 = existingAdConfig.get(todayStr).getAsJsonArray().get(0).getAsJsonObject();

                if (newAdConfig.has("updated_at") && existingAdConfig0.has("updated_at") &&
                        existingAdConfig0.get("updated_at").getAsLong() == newAdConfig.get("updated_at").getAsLong()) {
                    needsRefresh = false;
                } else {
                    needsRefresh = true;
                }
            } else {
                needsRefresh = true;
            }

            // Preload image
            if (newAdConfig != null) {
                // A missing image field makes get return null and this line throw, which
                // AdLaunchCallback catches.
                String imgUrl = newAdConfig.get("image").getAsString();
                // Checks the disk cache by URL so an image already stored is not fetched again.
                File cacheFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);
                if (cacheFile == null || !cacheFile.exists()) {
                    ImageLoader.getInstance().loadImage(imgUrl, ImageOptions.builder().build(), null);
                }
            }
        }

        return needsRefresh;
    }

    /**
     * Each constructed loader registers its own receiver, so each instance reloads on login.
     */
    public AppConfigLoader() {
        context = ThemeManager.getInstance().getContext();
        prefs = DefaultPrefs.getPreferences(context);
        // A login loads again what a start with that user loads.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Goes through load rather than loadConfigs, so the session wait and the
                // five-second delay still apply.
                load();
            }
        }, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"));
    }

    /**
     * Waits until a session exists, then loads the configs after a delay.
     */
    public final void load() {
        // Polls once a second with no limit until a session appears.
        if (!AccountManager.getInstance().hasSession) {
            ThreadPools.mainThreadWorker.schedule(new Action0() {
                @Override
                public final void call() {
                    AppConfigLoader.this.load();
                }
            }, 1, TimeUnit.SECONDS);

            return;
        }

        ThreadPools.mainThreadWorker.schedule(new Action0() {
            @Override
            public final void call() {
                AppConfigLoader.loadConfigs(AppConfigLoader.this);
            }
        }, 5, TimeUnit.SECONDS);
    }

    static void loadConfigs(AppConfigLoader loader) {
        // The retry goes through DelayedConfigTask, which skips load's session check and
        // five-second delay.
        if (!DeviceInfo.isNetworkAvailable(loader.context) ||
                AccountManager.getInstance().loggingIn) {
            // Reschedule the task.
            ThreadPools.mainThreadWorker.schedule(new DelayedConfigTask(loader), 1, TimeUnit.SECONDS);

            return;
        }

        // Returns without rescheduling, so nothing is fetched until load is called again, for
        // example by the LOGGED_IN broadcast.
        if (loader.context == null || loader.prefs == null ||
                AccountManager.getInstance().user == null) {
            return;
        }

        final ApiClient client = ApiClient.getInstance();

        // Request privacy settings.

        FoundationManager.getInstance().getRequestQueue().request("/privacy/show", null,
                new StockColorCallback(loader), new GsonRequest(JsonObject.class));

        // 0 when no timestamp has been stored yet; QuoteTypeFieldMapCallback writes this key after
        // a has_update reply.
        long updated = loader.prefs.getLong("quote_type_filed_map_config_updated", 0);

        client.fetchMobileConfig(
                "stk_quote_type_field6", updated,
                new QuoteTypeFieldMapCallback(loader));

        // Sends 0, so the timestamp GlobalCategoryCallback stores is not used here.
        client.fetchMobileConfig(
                "stk_hqzx_menu", 0,
                new GlobalCategoryCallback(loader));

        Context context = ThemeManager.getInstance().getContext();

        final String adNetwork = DeviceInfo.isTablet(context) ? "0x05" : "0x04";
        // One value serves as both the date parameter and the callback's timestamp, so the date
        // keys match the request.
        final long today = System.currentTimeMillis();
        ApiClient.getInstance();
        final int screenType = DeviceInfo.getScreenType(context);
        AdLaunchCallback adLaunchCallback = new AdLaunchCallback(loader, today);
        Map<String, String> params = new HashMap<>();
        params.put("page_id", "0x02");
        params.put("platform_id", adNetwork);
        params.put("date", String.valueOf(today));
        params.put("screen_type", String.valueOf(screenType));
        FoundationManager.getInstance().getRequestQueue().request("/promotion/display_cache", params,
                adLaunchCallback, new GsonRequest(JsonObject.class));

        updated = loader.prefs.getLong("quote_type_filed_map_config_updated", 0);

        client.fetchMobileConfig("stk_cata", updated,
                new UsEtfCategoryCallback(loader));

        // 获取 android 版本信息
        updated = loader.prefs.getLong("android_apk_version_config_update", 0);
        client.fetchMobileConfig("android_upgrade_config_xueying", updated, new ApkVersionConfigCallback(loader));

        updated = loader.prefs.getLong("quote_type_simple_filed_map_config_updated", 0);

        client.fetchMobileConfig(
                "stk_quote_main_type_field", updated,
                new SimpleFieldMapConfigCallback(loader));

        // Sent once the requests are queued, without waiting for any reply.
        LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext())
                .sendBroadcast(new Intent("com.sollenex.android.action.refresh_portfolio_privilege"));

        // 非邮箱账号，或邮箱账号未绑定手机时，刷新账号信息
        if (!AccountManager.getInstance().emailAccount
                || (AccountManager.getInstance().emailAccount
                && UserLogonDataPrefs.isEmailAccountUnboundPhone())) {
            // Skipped only for email accounts whose phone is already bound.
            AccountManager.getInstance().refreshAccountInfo();
        }
    }

}
