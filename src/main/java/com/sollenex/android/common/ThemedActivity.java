/*
 * Base activity that applies the app theme, makes sure the global image loader is configured,
 * reports page start and end to analytics, and clears ServiceLocator work when destroyed.
 */
package com.sollenex.android.common;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.sollenex.android.ThemeUtils;
import com.sollenex.android.base.ServiceLocator;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.classes.AppBaseActivity;
import com.sollenex.android.base.util.ImageOptions;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.net.LifecycleHost;

public class ThemedActivity extends AppBaseActivity implements LifecycleHost {

    private CommonDialog mNoticeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().apply();
        // The loader is initialised once with the application context; later activities find
        // isInited true and skip this.
        final ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageOptions.createConfig(getApplicationContext()));
        }
    }

    /**
     * Sets the saved theme style, and on API 21 and above draws black status and navigation bars
     * and clears translucent navigation.
     */
    @Override
    public void applyTheme() {
        // Set theme.
        setTheme(ThemeUtils.getThemeStyle());

        boolean isNight = ThemeUtils.getSavedTheme() == 2;

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(getResources().getColor(android.R.color.black));
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page tracking is paired across onStart and onStop, so the page counts as shown from
        // start to stop.
        MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd(this.getClass().getName());   // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // ServiceLocator is cancelled and released before the superclass teardown.
        ServiceLocator.cancelAll();
        ServiceLocator.releaseAll();
        super.onDestroy();
    }


}
