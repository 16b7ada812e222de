/*
 * Stores the stk_quote_main_type_field config. On a has_update reply, the content text and the
 * updated timestamp are written through one editor and applied asynchronously. Errors and other
 * replies change nothing.
 */
package com.sollenex.android.base.util;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

final class SimpleFieldMapConfigCallback implements ResponseListener {

    final AppConfigLoader loader;

    SimpleFieldMapConfigCallback(final AppConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onErrorResponse(RequestError error) {
    }

    @Override
    public final void onResponse(Object object) {
        // noinspection ConstantConditions
        JsonObject response = (JsonObject) object;
        if (response != null && response.has("has_update") && response.get("has_update").getAsBoolean()) {
            SharedPreferences.Editor editor = loader.prefs.edit();
            long updated = response.get("updated").getAsLong();
            editor.putString("quote_type_simple_filed_map_config", response.get("content").toString());
            // loadConfigs reads this timestamp as the updated argument of its next
            // stk_quote_main_type_field request.
            editor.putLong("quote_type_simple_filed_map_config_updated", updated);
            editor.apply();
        }
    }
}
