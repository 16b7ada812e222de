/*
 * Wraps the Glide request built by GlideImageLoader, which must set builder before into is called.
 */
package com.sollenex.android.foundation.image.glide;

import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.sollenex.android.foundation.image.ImageRequest;

public final class GlideImageRequest implements ImageRequest {
    DrawableTypeRequest builder = null;

    GlideImageRequest() {
    }

    @Override
    public final void into(ImageView view) {
        builder.into(view);
    }
}
