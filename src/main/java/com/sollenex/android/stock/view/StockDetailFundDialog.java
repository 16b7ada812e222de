/*
 * Shows a bundled HTML page in a titleless dialog sized from the screen: the dialog is at least
 * three quarters of the screen width, and the web view is half the screen height. Touching outside
 * closes it, and the close button destroys the web view before dismissing.
 */
package com.sollenex.android.stock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.display.ScreenUtils;

public class StockDetailFundDialog extends Dialog {
    private Context context;
    private WebView webView;

    public StockDetailFundDialog(Context context) {
        super(context, R.style.DialogTransTheme);
        this.context = context;
        WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        int screenWidth = manager.getDefaultDisplay().getWidth();
        // Keeps three quarters of the width; for example, 1080 px gives 1080 - 270 = 810 px.
        int fixWidth = screenWidth - screenWidth / 4;

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.stock_detail_fund_dialog);

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.destroy();
                dismiss();
            }
        });

        findViewById(R.id.dialogWrapper).setMinimumWidth(fixWidth);

        webView = (WebView) findViewById(R.id.webview);
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = (int) (ScreenUtils.getScreenHeightCompat(context) / 2f);
        webView.setLayoutParams(layoutParams);
        webView.loadUrl("file:///android_asset/www/stock_detail_fund_info.html");
    }
}
