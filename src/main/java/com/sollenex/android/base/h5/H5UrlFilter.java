package com.sollenex.android.base.h5;

import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.router.Router;

/**
 * Takes the app's own links out of an H5 page: a "router://" link opens its screen instead of
 * loading in the WebView.
 */
public class H5UrlFilter {
    public final BaseActivity activity;

    public H5UrlFilter(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean handlesUrl(String url) {
        if (url == null || !url.startsWith("router://")) {
            return false;
        }
        Router.getInstance().openWithBundle(activity, url, null);
        return true;
    }
}
