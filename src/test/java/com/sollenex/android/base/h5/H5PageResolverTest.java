/*
 * Builds a cache h5 directory holding fund/index.html and fund/detail.html, then checks which
 * paths H5PageResolver maps to a directory resource and which give null. With debug mode and the
 * debug-config preference both on, an unknown path goes to H5ProxyResolver.
 */
package com.sollenex.android.base.h5;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.sollenex.android.R;
import com.sollenex.android.base.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class H5PageResolverTest {

    @Test
    public void servesPagesOfDownloadedPackagesAndTheDebugHostInDebugMode() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "h5");
        new File(root, "fund").mkdirs();
        new File(root, "fund/index.html").createNewFile();
        new File(root, "fund/detail.html").createNewFile();
        H5PageResolver resolver = new H5PageResolver(root.getPath());

        // Host and query are ignored; the path /fund/detail matches fund/detail.html.
        assertTrue(resolver.resolvePage("https://h5.example/fund/detail?id=1") instanceof H5DirectoryResource);
        assertNull(resolver.resolvePage("/fund/missing"));
        // A path nested deeper under the package gives null even though it ends in detail.
        assertNull(resolver.resolvePage("/fund/a/detail"));
        assertNull(resolver.resolvePage("/other/index"));
        // A URL with no path gives null.
        assertNull(resolver.resolvePage("https://h5.example"));

        AppSettings.getInstance().debugMode = true;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_h5_debug_config_enable), true).commit();
        assertTrue(resolver.resolvePage("/other/index") instanceof H5ProxyResolver);
        // The shared AppSettings instance outlives the test, so debug mode is switched back off.
        AppSettings.getInstance().debugMode = false;
    }
}
