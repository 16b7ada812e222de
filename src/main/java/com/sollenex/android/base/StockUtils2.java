/*
 * Checks for a newer build. It fetches the "android_upgrade_config_xueying" mobile config and
 * reads "version", "url" and "description" from its "content" object. The version is compared with
 * the installed one through compareVersions. When the published one is newer, a dialog offers to
 * open the url. Otherwise the "latest" message and any request error are shown only when
 * showLatest is set, so a background check stays silent.
 */
package com.sollenex.android.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.api.ApiClient;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

/**
 * The upgrade check: asks for the published upgrade config ("android_upgrade_config_xueying", the
 * one AppConfigLoader keeps) and offers its version when it is newer than this build.
 */
public final class StockUtils2 {

    private static final StockUtils2 instance = new StockUtils2();

    public static StockUtils2 getInstance() {
        return instance;
    }

    /** With showLatest, also says so when this build is the newest. */
    public void checkUpgrade(final Activity activity, final boolean showLatest) {
        ApiClient.fetchMobileConfig("android_upgrade_config_xueying", 0, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A missing or non-object "content" leaves config null, so latest is null and the
                // flow falls to the showLatest branch.
                JsonObject config = response != null && response.has("content") && response.get("content").isJsonObject()
                        ? response.getAsJsonObject("content") : null;
                final String latest = config == null ? null : JsonUtils.getString(config, "version");
                String current = AppUtils.Holder.getInstance().getAppVersion(activity);
                // current is "" when the package can't be read; "" splits into one empty part
                // worth 0, so any published version with a nonzero part counts as newer.
                if (latest != null && compareVersions(latest, current) > 0) {
                    // The response arrives later, and the activity may be finishing by then; no
                    // dialog is built in that case.
                    if (activity.isFinishing()) {
                        return;
                    }
                    final String url = JsonUtils.getString(config, "url");
                    CommonDialog.create(activity, new CommonDialog.ButtonClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int which) {
                            // Only a click reported as 2 starts the view intent; other values do
                            // nothing here.
                            if (which == 2) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }
                    }).setTitle(activity.getString(R.string.upgrade_found, latest))
                            .setMessage(JsonUtils.getString(config, "description"))
                            .setLeftButton(activity.getString(R.string.cancel))
                            .setRightButton(activity.getString(R.string.upgrade_now)).show();
                } else if (showLatest) {
                    // Also reached when the config or its version is missing, not only when this
                    // build is newest.
                    ErrorHandler.showMessage(activity.getString(R.string.upgrade_latest));
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                if (showLatest) {
                    // Request failures are reported only for a check that asked for feedback.
                    ErrorHandler.handle(error);
                }
            }
        });
    }

    /** Compares dotted version names part by part as numbers: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regex; an unescaped "." would match every
        // character.
        String[] x = a.split("\\."), y = b.split("\\.");
        // The shorter name is padded with zeros, so "1.2" and "1.2.0" compare equal (0).
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                // First differing part decides: "1.10" vs "1.9" gives 1 and 1 at i=0, then 10 > 9
                // at i=1, so the result is 1.
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        // Drops everything from the first non-digit on: "3-beta" keeps "3", while "rc1" keeps ""
        // and counts as 0.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
