package com.sollenex.android.common;

import android.content.Context;

import com.sollenex.android.router.Router;

/**
 * Opens a url the way the router resolves it.
 */
public final class Navigator {

    private Navigator() {
    }

    public static boolean open(String url, Context context) {
        return Router.getInstance().open(context, url);
    }

    public static boolean openUrl(String url, Context context) {
        return open(url, context);
    }
}
