/*
 * Glide-backed image loader: load builds a Glide request for the URL in the given context and
 * wraps it in a GlideImageRequest. The request is bound to a view only later, when into is called
 * on the result.
 */
package com.sollenex.android.foundation.image.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.sollenex.android.foundation.image.ImageLoader2;
import com.sollenex.android.foundation.image.ImageRequest;

public final class GlideImageLoader implements ImageLoader2 {
    public GlideImageLoader() {
    }

    @Override
    public final ImageRequest load(Context context, String url) {
        GlideImageRequest imageRequest = new GlideImageRequest();
        imageRequest.builder = Glide.with(context).load(url);
        return imageRequest;
    }
}
