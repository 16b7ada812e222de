/*
 * A pending image load that displays its result in the given view.
 */
package com.sollenex.android.foundation.image;

import android.widget.ImageView;

public interface ImageRequest {
    void into(ImageView view);
}
