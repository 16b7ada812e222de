package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.sollenex.android.MainActivity;
import com.sollenex.android.MainActivityTest;
import com.sollenex.android.R;
import com.sollenex.android.StandInAppTest;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.widget.SNBWebView;
import com.sollenex.android.search.StockSearchActivity;
import com.sollenex.android.trade.fragment.TradeHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5WebViewActivityTest extends StandInAppTest {

    @Test
    public void tradeMoreLoadsItsPageAndARouterLinkInItOpensItsScreen() {
        // The binder must be registered before MainActivity starts.
        MainActivityTest.bindMessageService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.openTab(main, R.string.main_tab_trade, TradeHomeFragment.class)
                .getView().findViewById(R.id.action_more).performClick();
        // Robolectric only records started activities, so the intent is read here and built into
        // an activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), intent.getComponent().getClassName());
        H5WebViewActivity web = Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
        SNBWebView view = web.findViewById(R.id.h5_web_view);
        // The expected URL is built with UrlBuilder.buildTradeUrl, so it follows whatever host it
        // uses.
        assertEquals(UrlBuilder.buildTradeUrl("/broker/more-functions?tid=IB"), shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // True means the client handles the link itself and the web view does not load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "router://stock_search"));
        assertEquals(StockSearchActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
