/*
 * Stores the stk_hqzx_menu config. loadConfigs always sends 0 for this key, so the stored
 * timestamp is never sent back.
 */
package com.sollenex.android.base.util;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

final class GlobalCategoryCallback implements ResponseListener {

    final AppConfigLoader loader;

    GlobalCategoryCallback(final AppConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onErrorResponse(RequestError error) {
    }

    @Override
    public final void onResponse(Object object) {
        // noinspection ConstantConditions
        JsonObject response = (JsonObject) object;
        // Only a has_update reply writes. The content text and the updated timestamp go through
        // one editor and are applied asynchronously. Errors and other replies keep the old values.
        if (response != null && response.has("has_update") && response.get("has_update").getAsBoolean()) {
            SharedPreferences.Editor editor = loader.prefs.edit();
            long updated = response.get("updated").getAsLong();
            editor.putString("quotes_center_global_category", response.get("content").toString());
            editor.putLong("quotes_center_global_category_updated", updated);
            editor.apply();
        }
    }
}
