/*
 * Base fragment that reports page start and end to analytics on resume and pause, initialises the
 * shared image loader if needed, and clears ServiceLocator work on destroy.
 */
package com.sollenex.android.common;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.sollenex.android.base.ServiceLocator;
import com.sollenex.android.base.error.BaseFragment;
import com.sollenex.android.base.util.ImageOptions;

public abstract class ThemedFragment extends BaseFragment {

    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
        // Initialises the loader only if nothing earlier has, using the host activity as context.
        final ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageOptions.createConfig(getActivity()));
        }
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName()); // 统计页面
    }

    @Override public void onDestroy() {
        ServiceLocator.cancelAll();
        ServiceLocator.releaseAll();
        super.onDestroy();
    }

}
