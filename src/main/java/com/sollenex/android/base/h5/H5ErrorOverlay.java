/*
 * Covers a WebView with an error view when a load fails, and removes it after a successful reload.
 * showError shows the view and cancels any pending hide. A tap on the view while the error shows
 * reloads the page and blanks the icon and text. When the page then finishes, isReloadReady tells
 * the caller to call scheduleHide, which hides the view after a delay; errorVisible and
 * reloadPending together track this cycle.
 */
package com.sollenex.android.base.h5;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.sollenex.android.R;

public final class H5ErrorOverlay {
    private static int HIDE_WHAT = 1;
    private boolean errorVisible = false;
    private View errorView = null;
    private Handler handler = null;
    private boolean reloadPending = false;
    private WebView webView = null;

    public H5ErrorOverlay(WebView webView, View errorView) {
        this.webView = webView;
        // The no-argument Handler binds to the Looper of the thread that builds the overlay, so
        // construction must happen on a thread that has one, such as the main thread.
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                if (message.what == H5ErrorOverlay.HIDE_WHAT) {
                    // 8 is View.GONE, so the hidden overlay no longer takes up layout space.
                    H5ErrorOverlay.this.errorView.setVisibility(8);
                }
            }
        };
        this.errorView = errorView;
        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (H5ErrorOverlay.this.errorVisible) {
                    H5ErrorOverlay.this.reloadPending = true;
                    H5ErrorOverlay.this.webView.reload();
                    H5ErrorOverlay.this.errorVisible = false;
                    // 4 is View.INVISIBLE: the icon and text vanish but the overlay itself stays
                    // VISIBLE, so it keeps covering the page until the reload finishes.
                    H5ErrorOverlay.this.errorView.findViewById(R.id.icon).setVisibility(4);
                    H5ErrorOverlay.this.errorView.findViewById(R.id.desc).setVisibility(4);
                }
            }
        });
    }

    public final boolean isReloadReady() {
        return !this.errorVisible && this.reloadPending;
    }

    public final void scheduleHide() {
        // The hide runs 200 ms later; a showError before then removes the queued message, so the
        // overlay stays up.
        this.handler.sendEmptyMessageDelayed(HIDE_WHAT, 200);
        this.reloadPending = false;
    }

    public final void showError() {
        this.handler.removeMessages(HIDE_WHAT);
        this.errorVisible = true;
        this.errorView.setVisibility(0);
        this.errorView.findViewById(R.id.icon).setVisibility(0);
        this.errorView.findViewById(R.id.desc).setVisibility(0);
    }
}
