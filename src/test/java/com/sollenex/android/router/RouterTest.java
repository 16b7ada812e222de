/*
 * Checks how Router turns links into started activities, under Robolectric. Each test takes a
 * router from Router.recreate and calls open with the application as context. It then reads the
 * next started Intent from the application's shadow to see which activity and extras the link
 * produced. Links on the own host reach the registered detail route. Other links go to
 * H5WebViewActivity.
 */
package com.sollenex.android.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sollenex.android.common.H5WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * An empty activity registered as the stock-detail target, so the started component can be
     * matched by class name alone.
     */
    public static class Target extends Activity {
    }

    @Test
    public void ownHostStockUrlOpensTheStockDetailRoute() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gets its own router from recreate and registers only the route it checks.
        Router router = Router.recreate();
        router.registerRoute("router://stock_detail", Target.class);

        // The path segment after /S/ becomes extra_string_symbol, and the intent carries the
        // router's flag set to true, so the default false would fail the check.
        assertTrue(router.open(app, "https://mainsite.example/S/AAPL"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Target.class.getName(), started.getComponent().getClassName());
        assertEquals("AAPL", started.getStringExtra("extra_string_symbol"));
        assertTrue(started.getBooleanExtra("router://from_router_flag", false));

        // Same host and /S/ path, yet open returns false, because this symbol leads to a route
        // this router never registered.
        assertFalse("unregistered scheme", router.open(app, "https://mainsite.example/S/P000123"));

        // a /g/ link opens the detail by its numeric id, and one without an id opens as a page
        assertTrue(router.open(app, "https://mainsite.example/g/42"));
        // The numeric segment 42 arrives as a long extra; the default 0 shows if it is missing or
        // unparsed.
        assertEquals(42L, shadowOf(app).getNextStartedActivity().getLongExtra("extra_long_id", 0));
        assertTrue(router.open(app, "https://mainsite.example/g/hot"));
        assertEquals(H5WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkWithoutAHostOpensTheWebView() {
        Application app = RuntimeEnvironment.getApplication();
        // foo/bar has no scheme or host, so it matches no route and is handed to the web view
        // exactly as written.
        assertTrue(Router.recreate().open(app, "foo/bar"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("foo/bar", started.getStringExtra("extra_string_url"));
    }
}
