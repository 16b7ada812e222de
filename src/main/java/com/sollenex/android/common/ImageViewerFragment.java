/*
 * Shows one remote image full-screen with pinch and double-tap zoom, fetched through the shared
 * image loader. onCreate takes the URL from restored state or from the creation arguments and
 * trims a style suffix. onViewCreated then sets up the zoom view and starts the load, showing a
 * progress view meanwhile and a failure view on error. A finished load is stored in the bitmap
 * field and passed to displayBitmap, which sizes the zoom limits to the screen width.
 * onDestroyView recycles that bitmap, and taps on the image go to an optional listener.
 */
package com.sollenex.android.common;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.ImageOptions;
import com.sollenex.android.common.ui.display.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public final class ImageViewerFragment extends ThemedFragment {

    /**
     * Package-private so the anonymous click and loading listeners can reach them; imageView stays
     * null until onViewCreated, which displayBitmap checks for.
     */
    SubsamplingScaleImageView imageView;
    OnTapListener tapListener;
    Bitmap bitmap;
    ImageView failedView;
    private String imageUrl;

    /**
     * Stores the URL under the "url" key, which onCreate reads back when there is no restored
     * bitmap.
     */
    public static ImageViewerFragment newInstance(String url) {
        final Bundle bundle = new Bundle();
        final ImageViewerFragment instance = new ImageViewerFragment();
        bundle.putString("url", url);
        instance.setArguments(bundle);
        return instance;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bitmap saved.
        if (savedInstanceState != null && savedInstanceState.getParcelable("img_saved") != null) {
            imageUrl = savedInstanceState.getString("url_saved");

            bitmap = (Bitmap) savedInstanceState.getParcelable("img_saved");
            displayBitmap(bitmap);
        } else {
            Bundle args = getArguments();
            imageUrl = args.getString("url");
        }

        // With no URL the host activity is finished. Otherwise a style suffix is cut at the last
        // '!', but only when it follows a .jpg, .jpeg or .png extension: "a.jpg!thumb" becomes
        // "a.jpg", and "a.jpg!x!y" becomes "a.jpg!x".
        if (imageUrl == null) {
            getActivity().finish();
        } else if (imageUrl.contains(".jpg!") || imageUrl.contains(".jpeg!") || imageUrl.contains(".png!")) {
            // Strip the image style suffix after '!'
            imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf('!'));
        }
    }

    @Override public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_image_view, container, false/*not attach to parent*/);
    }

    @Override public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (SubsamplingScaleImageView) findViewById(R.id.pic);
        failedView = (ImageView) findViewById(R.id.failed);
        // These scale limits are provisional; displayBitmap replaces the min, max and double-tap
        // scales once the bitmap width is known.
        imageView.setMinimumScaleType(3);
        imageView.setMinScale(1);
        imageView.setMaxScale(3);
        imageView.setDoubleTapZoomDuration(200);
        imageView.setDoubleTapZoomScale(1.5f);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
            }
        });

        final View progressView = findViewById(R.id.progress);

        // The session token goes in a Cookie header only for URLs starting with either image-path
        // prefix; other URLs load without it. Both branches turn off loader-side scaling, so the
        // zoom view gets the full-size bitmap.
        Map<String, String> extra = new HashMap<>();
        extra.put("Cookie", String.format("xq_a_token=%s",
                SessionManager.AccountManager.getInstance().token));
        DisplayImageOptions displayImageOptions;
        if (imageUrl.startsWith("https://app.example/im/image/")
                || imageUrl.startsWith(UrlBuilder.build("/im/image/"))) {
            displayImageOptions = ImageOptions.builder().extraForDownloader(extra).imageScaleType(ImageScaleType.NONE).build();
        } else {
            displayImageOptions = ImageOptions.builder().imageScaleType(ImageScaleType.NONE).build();
        }

        // Progress is shown on start and hidden on every ending path; a failure also hides the
        // zoom view and shows the failure view in its place.
        ImageLoader.getInstance().loadImage(imageUrl, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressView.setVisibility(View.GONE);
                bitmap = loadedImage;
                displayBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override public final void onDestroyView() {
        super.onDestroyView();

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Returns early when there is no context, no view, or no live bitmap. scale is screen width
     * divided by bitmap width, so a 540-pixel-wide image on a 1080-pixel screen gives 2.0: min 2,
     * double-tap 3, max 6, and the image opens at that scale from the top-left corner.
     */
    private void displayBitmap(Bitmap bitmap) {
        if (getContext() == null || imageView == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // Scale the image to fit the screen width
        int width = bitmap.getWidth();
        float scale = (float) ScreenUtils.getScreenWidthCompat(getContext()) / width;

        imageView.setMinScale(scale);
        imageView.setDoubleTapZoomScale(1.5f * scale);
        imageView.setMaxScale(3 * scale);

        imageView.setImage(ImageSource.bitmap(bitmap),
                new ImageViewState(scale, new PointF(0, 0), 0));
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    final ImageViewerFragment setOnTapListener(OnTapListener listener) {
        tapListener = listener;
        return this;
    }

    interface OnTapListener {
        void onTap();
    }

}
