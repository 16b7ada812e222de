/*
 * Routes WebView navigation and ties page loading to the error overlay. URLs the filter handles
 * are consumed. pendingLoads counts onPageStarted calls since the last onPageFinished and decides
 * whether the WebView or this client loads other URLs. Errors show the overlay and dismiss the
 * activity's progress dialog, and a finished page lets a pending reload hide the overlay.
 */
package com.sollenex.android.base.h5;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollenex.android.common.widget.SNBWebView;

public final class H5WebViewClient extends WebViewClient {
    private H5ErrorOverlay overlay = null;
    private int pendingLoads = 0;
    private final H5UrlFilter resolver;

    public H5WebViewClient(H5UrlFilter resolver, H5ErrorOverlay overlay) {
        this.resolver = resolver;
        this.overlay = overlay;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        if (this.resolver.handlesUrl(url)) {
            return true;
        }
        // While a page is still loading, returning false lets the WebView follow the URL itself;
        // when idle, the client loads it through SNBWebView and returns true.
        if (this.pendingLoads > 0) {
            handled = false;
        } else {
            ((SNBWebView) view).loadUrl(url);
        }
        return handled;
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (sslErrorHandler != null) {
            try {
                // Cancelling stops the load that hit the SSL error instead of proceeding with it.
                sslErrorHandler.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        this.overlay.showError();
        this.resolver.activity.dismissProgressDialog();
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        this.pendingLoads++;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        if (this.overlay.isReloadReady()) {
            this.overlay.scheduleHide();
        }
        super.onPageFinished(webView, url);
        // The counter is reset rather than decremented, so a single finish clears any number of
        // earlier starts.
        this.pendingLoads = 0;
    }
}
