/*
 * Handles the reply to the launch-ad request that AppConfigLoader.loadConfigs sends. A result_code
 * of 0 with a data object leads to a check of the entries keyed by today's and tomorrow's
 * formatted dates through AppConfigLoader.needsAdRefresh. If either differs, the whole data object
 * is saved as ad_launch_json in SettingsStore. A result_code of 1 clears that value, and any
 * failure goes to ErrorHandler.
 */
package com.sollenex.android.base.util;

import com.google.gson.JsonObject;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

final class AdLaunchCallback implements ResponseListener {

    final AppConfigLoader loader;

    /**
     * Request time in milliseconds, the same value sent as the date parameter, so the date keys
     * built here match what was asked for.
     */
    final long timestamp;

    AdLaunchCallback(final AppConfigLoader loader, final long timestamp) {
        this.loader = loader;
        this.timestamp = timestamp;
    }

    @Override
    public final void onErrorResponse(RequestError error) {
        ErrorHandler.handle(error);
    }

    @Override
    public final void onResponse(final Object data) {
        JsonObject response = (JsonObject) data;
        try {
            int result = response.get("result_code").getAsInt();
            JsonObject ads = result == 0 ? response.get("data").getAsJsonObject() : null;
            if (result == 0 && ads != null) {
                String todayStr = DateUtil.formatDate(timestamp);
                // Adds one day, 86,400,000 ms, to get tomorrow's key.
                String tomorrowStr = DateUtil.formatDate(timestamp + 24 * 60 * 60 * 1000L);

                boolean todayNeedsRefresh = false;
                boolean tomorrowNeedsRefresh = false;
                if (ads.has(todayStr)) {
                    // Both days are always checked when present, because needsAdRefresh also
                    // preloads each day's first image.
                    todayNeedsRefresh = AppConfigLoader.needsAdRefresh(ads.get(todayStr).getAsJsonArray(), todayStr);
                }
                if (ads.has(tomorrowStr)) {
                    tomorrowNeedsRefresh = AppConfigLoader.needsAdRefresh(ads.get(tomorrowStr).getAsJsonArray(), tomorrowStr);
                }

                if (todayNeedsRefresh || tomorrowNeedsRefresh) {
                    // Saving only on a change keeps the stored updated_at values that later checks
                    // compare against.
                    SettingsStore.getInstance().putString("ad_launch_json", ads.toString());
                }
            } else if (result == 1) {
                SettingsStore.getInstance().putString("ad_launch_json", "");
            }
        } catch (Throwable throwable) {
            // A missing field or wrong JSON type makes the Gson getters throw, which lands here.
            ErrorHandler.handle(throwable);
        }
    }
}
