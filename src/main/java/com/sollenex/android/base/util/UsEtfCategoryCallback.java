/*
 * Stores the stk_cata config, whose request sends the timestamp saved under
 * quote_type_filed_map_config_updated. On a has_update reply, the content text and the updated
 * timestamp are written through one editor and applied asynchronously. Errors and other replies
 * change nothing.
 */
package com.sollenex.android.base.util;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

final class UsEtfCategoryCallback implements ResponseListener {

    final AppConfigLoader loader;

    UsEtfCategoryCallback(final AppConfigLoader loader) {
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
            editor.putString("us_etf_category", response.get("content").toString());
            editor.putLong("us_etf_category_updated", updated);
            editor.apply();
        }
    }
}
