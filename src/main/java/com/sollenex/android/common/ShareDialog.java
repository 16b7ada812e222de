/*
 * Shows a full-screen bottom sheet with three share targets and a cancel action, and slides the
 * button container up when shown. While a share content is set, each click reports an SNBEvent
 * (20000, 11) and then dismisses the dialog. WeChat and Moments go through ShareHelper's static
 * calls. The in-app target uploads the content's bitmap as a JPEG to /photo/upload and leaves the
 * rest to PhotoUploadListener. With a null content, clicks do nothing at all, not even close the
 * dialog.
 */
package com.sollenex.android.common;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.api.ApiClient;
import com.sollenex.android.base.util.BitmapUtils;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.Request;
import com.sollenex.android.foundation.request.NoOpTag;
import com.sollenex.android.foundation.request.stream.MultipartEntity;
import com.sollenex.android.net.parser.GsonRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * The content handed to ShareHelper; when it is null, onClick ignores every click.
     */
    private ShareHelper.ShareContent listener;
    private View wechatButton;
    private View momentButton;
    private View xueqiuButton;
    private View cancelButton;
    private View background;
    private View container;
    private Activity activity;

    /**
     * Instantiates a new Share dialog.
     *
     * @param activity the activity
     * @param listener the listener
     */
    public ShareDialog(Activity activity, ShareHelper.ShareContent listener) {
        super(activity, R.style.Widget_CommonDialogTheme);
        this.listener = listener;
        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // Match-parent width and height let the transparent window cover the screen, so taps
        // outside the buttons land on the background view, which dismisses the dialog.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        setContentView(R.layout.widget_share_dialog);

        // The bottom animation style is set on the live attributes object instead of through
        // setAttributes.
        getWindow().getAttributes().windowAnimations = R.style.SNBAnimBottom;

        wechatButton = findViewById(R.id.widget_share_button_wechat);
        momentButton = findViewById(R.id.widget_share_button_moment);
        xueqiuButton = findViewById(R.id.widget_share_button_xueqiu);
        cancelButton = findViewById(R.id.widget_share_button_cancel);
        background = findViewById(R.id.widget_share_background);

        wechatButton.setOnClickListener(this);
        momentButton.setOnClickListener(this);
        xueqiuButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        background.setOnClickListener(this);

        container = findViewById(R.id.widget_share_button_container);
    }

    /**
     * 重写show方法，添加从底部弹出的动画效果 {@inheritDoc}
     */
    @Override public final void show() {
        super.show();

        // The value runs from 1 to 0 over 200 ms and is scaled by the container's height. With a
        // 300 px container, translationY starts at 300, just below its resting place, passes 150
        // halfway and ends at 0.
        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                container.setTranslationY(value * container.getHeight());
            }
        });
        va.start();
    }

    /**
     * 消失的时候，把背景设置成透明。
     */
    @Override public final void dismiss() {
        findViewById(R.id.widget_share_background).setBackgroundColor(Color.TRANSPARENT);
        super.dismiss();
    }

    @Override public final void onClick(View v) {
        if (null != listener) {
            SNBEvent event = new SNBEvent(20000, 11);

            // Cancel and background clicks fall through every branch, so they report the event
            // without a "type" property and then just close.
            if (v == wechatButton) {
                ShareHelper.shareToWechat(activity, listener);
                event.addProperty("type", "wechat");
            } else if (v == momentButton) {
                ShareHelper.shareToMoments(activity, listener);
                event.addProperty("type", "moments");
            } else if (v == xueqiuButton) {
                ShareHelper helper = new ShareHelper(activity, listener);
                // Anonymous users are sent to login and nothing is uploaded, yet the event is
                // still tracked with type "xueqiu".
                if (SessionManager.AccountManager.getInstance().anonymous) {
                    SessionManager.startLogin(helper.activity);
                } else {
                    ((BaseActivity) helper.activity).showProgressDialog();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    Bitmap bitmap = helper.content.bitmap;
                    // The bitmap is compressed at the quality BitmapUtils gives for this activity
                    // and is recycled right after. Once this path runs, the share content's bitmap
                    // cannot be drawn or shared again.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, BitmapUtils.getImageQuality(helper.activity), outputStream);
                    bitmap.recycle();
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                    ApiClient.getInstance();
                    PhotoUploadListener uploadListener = new PhotoUploadListener(helper);
                    MultipartEntity entity = new MultipartEntity();
                    // The JPEG bytes are sent as the multipart part "file" under a fixed file
                    // name, and PhotoUploadListener receives the PhotoUploadResult parsed by
                    // GsonRequest.
                    entity.addPart("file", "upload_status_image.jpeg", inputStream);
                    new Request().tag = new NoOpTag();
                    FoundationManager.getInstance().getRequestQueue()
                            .upload("/photo/upload", entity, uploadListener, new GsonRequest(PhotoUploadResult.class));
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
                event.addProperty("type", "xueqiu");
            }
            EventTracker.EventReporterProvider.getInstance();
            EventTracker.track(event);
            // Dismissal happens as soon as the share call or upload is queued, not when it
            // completes.
            dismiss();
        }
    }
}
