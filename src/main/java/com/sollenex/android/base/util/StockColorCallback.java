/*
 * Handles the reply to the /privacy/show request that loadConfigs sends. When the reply has
 * st_color, the value is saved under the key from R.string.key_stock_color. It is also applied
 * through StockColor with the StockColorType for that string. Listeners are then told through a
 * router message and a local broadcast.
 */
package com.sollenex.android.base.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockcolor.StockColorType;

final class StockColorCallback implements ResponseListener {

    final AppConfigLoader loader;

    StockColorCallback(final AppConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onErrorResponse(RequestError error) {
    }

    @Override
    public final void onResponse(Object object) {
        // noinspection ConstantConditions
        JsonObject json = (JsonObject) object;
        if (json != null) {
            SharedPreferences.Editor editor = loader.prefs.edit();
            if (json.has("st_color")) {
                String color = json.get("st_color").getAsString();
                editor.putString(ResourceHelper.getString(R.string.key_stock_color),
                        json.get("st_color").getAsString());

                // Applied before the two notifications, so their receivers read the new color.
                StockColor.getInstance().setStockColor(
                        ThemeManager.getInstance().getContext(), StockColorType.get(color));
                Router.getInstance().broadcast(
                        "router://message_stock_color");
                LocalBroadcastManager.getInstance(loader.context).sendBroadcast(
                        new Intent("com.sollenex.android.action.stockColorChanged"));
            }
            // Runs even without st_color, in which case the editor holds no changes.
            editor.apply();
        }
    }
}
