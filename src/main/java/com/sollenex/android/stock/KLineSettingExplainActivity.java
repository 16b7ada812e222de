/*
 * Shows the explanation page for one chart indicator. The intent extra picks an HTML file from the
 * kline_setting assets, which is loaded into a full-size WebView. Once the page has loaded, a
 * script switches its container to a night class if the night theme is on. The activity title
 * follows the page's title.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.json.FileUtils;

public class KLineSettingExplainActivity extends ThemedActivity {

    public static final String EXTRA_KLINE_INDICATOR_TYPE = "extra_kline_indicator_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 先生成一个frameLayout
        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.fragment_container_id);
        setContentView(layout);

        // 往frameLayout里面加一个WebView
        WebView webView = new WebView(this);
        // JavaScript is needed for the javascript: URL run in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);

        // 往FrameLayout里面放webview
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(webView);

        // The extra must be set, since getExplainHtmlFile calls equals on it. The page is read
        // from assets and loaded with no base URL.
        webView.loadDataWithBaseURL(
                null,
                FileUtils.readAssetText(this,
                        String.format("kline_setting/%s.html",
                                getExplainHtmlFile(getIntent().getStringExtra(
                                        EXTRA_KLINE_INDICATOR_TYPE)))), "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ThemeManager.init();
                if (ThemeManager.isNightTheme()) {
                    // Expects the page to contain an element with id container, and replaces its
                    // class with night.
                    view.loadUrl("javascript:(function () {"
                            + "  document.getElementById('container').className = 'night';"
                            + "})()");
                }
                super.onPageFinished(view, url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title comes from the HTML page, not from the caller.
                KLineSettingExplainActivity.this.setTitle(title);
            }
        });
    }

    /**
     * Maps the indicator label to an asset file name. Any label other than these five leaves name
     * null.
     */
    private String getExplainHtmlFile(String key) {
        String name = null;
        if (key.equals("成交量")) {
            name = "snb_chart_settings_info_volume";
        } else if (key.equals("MACD")) {
            name = "snb_chart_settings_info_macd";
        } else if (key.equals("KDJ")) {
            name = "snb_chart_settings_info_kdj";
        } else if (key.equals("BOLL")) {
            name = "snb_chart_settings_info_boll";
        } else if (key.equals("MA")) {
            name = "snb_chart_settings_info_ma";
        }
        return name;
    }
}
