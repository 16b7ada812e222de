/*
 * Starts an image load from a URL and returns a request to bind later.
 */
package com.sollenex.android.foundation.image;

import android.content.Context;

public interface ImageLoader2 {
    ImageRequest load(Context context, String url);
}
