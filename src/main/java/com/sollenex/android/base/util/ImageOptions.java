package com.sollenex.android.base.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The image loader's configuration and the display options every screen starts from (cached in
 * memory and on disk).
 */
public final class ImageOptions {

    private ImageOptions() {
    }

    public static ImageLoaderConfiguration createConfig(Context context) {
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(builder().build())
                .build();
    }

    public static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    public static DisplayImageOptions.Builder createBuilder() {
        return builder();
    }

    public static DisplayImageOptions.Builder newBuilder() {
        return builder();
    }

    public static DisplayImageOptions.Builder defaultBuilder() {
        return builder();
    }

    /** A loading listener that leaves every outcome to the options it was displayed with. */
    public static class ImageLoadListener extends SimpleImageLoadingListener {
    }
}
