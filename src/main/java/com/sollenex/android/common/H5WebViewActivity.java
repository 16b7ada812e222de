package com.sollenex.android.common;

import android.net.Uri;
import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.h5.H5ErrorOverlay;
import com.sollenex.android.base.h5.H5PageResolver;
import com.sollenex.android.base.h5.H5ResourceEntry;
import com.sollenex.android.base.h5.H5UrlFilter;
import com.sollenex.android.base.h5.H5WebViewClient;
import com.sollenex.android.common.widget.SNBWebView;

import java.io.File;
import java.util.List;

/**
 * The web view screen of router://remote_web_view and router://h5_local_web_view: loads
 * extra_string_url. A module page (extra_bool_is_module) loads from its H5 package under files/h5
 * when one serves it.
 */
public class H5WebViewActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_web_view);
        SNBWebView webView = (SNBWebView) findViewById(R.id.h5_web_view);
        webView.setWebViewClient(new H5WebViewClient(new H5UrlFilter(this), new H5ErrorOverlay(webView, findViewById(R.id.h5_error_view))));
        String url = getIntent().getStringExtra("extra_string_url");
        if (getIntent().getBooleanExtra("extra_bool_is_module", false)) {
            url = localUrl(url);
        }
        webView.loadUrl(url);
    }

    /** "https://host/pkg/page?q" becomes the package's page.html?q; the URL itself when no package serves it. */
    private String localUrl(String url) {
        H5ResourceEntry entry = new H5PageResolver(new File(getFilesDir(), "h5").getPath()).resolvePage(url);
        if (entry == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        String page = segments.isEmpty() ? "index" : segments.get(segments.size() - 1);
        return entry.baseUrl() + page + ".html" + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }
}
