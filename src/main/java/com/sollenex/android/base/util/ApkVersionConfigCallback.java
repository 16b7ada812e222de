/*
 * Handles the upgrade-config reply. When has_update is true, the content JSON text and the updated
 * timestamp go into default prefs. loadConfigs reads that timestamp back as the updated argument
 * of its next request. The content is then parsed again and its image_url handed to ImageLoader,
 * so the image is cached before it is shown.
 */
package com.sollenex.android.base.util;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.base.storage.prefs.DefaultPrefs;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

final class ApkVersionConfigCallback implements ResponseListener {

    final AppConfigLoader loader;

    ApkVersionConfigCallback(final AppConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onErrorResponse(RequestError error) {
    }

    @Override
    public final void onResponse(Object object) {
        // noinspection ConstantConditions
        JsonObject response = (JsonObject) object;
        // Any other reply, and every error, leaves the stored config unchanged.
        if (response != null && response.has("has_update") && response.get("has_update").getAsBoolean()) {
            long updated = response.get("updated").getAsLong();
            String apkVersionJson = response.get("content").toString();
            DefaultPrefs.putString("android_apk_version_config", apkVersionJson, loader.context);
            DefaultPrefs.putLong("android_apk_version_config_update", updated, loader.context);

            // 异步预加载图片
            JsonObject apkVersionUpdateConfig = GsonProvider.getGson().fromJson(apkVersionJson, JsonObject.class);
            String imageUrl = JsonUtils.getStringOrDefault(apkVersionUpdateConfig, "image_url", null);
            ImageLoader.getInstance().loadImage(imageUrl, ImageOptions.builder().build(), null);
        }
    }
}
