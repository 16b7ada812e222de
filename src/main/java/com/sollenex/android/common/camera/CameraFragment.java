/*
 * Runs a full-screen photo capture screen: the setting passed in the launch intent drives the
 * preview, a shutter tap hands the JPEG bytes to a background thread, and that thread rotates,
 * optionally scales and writes the image to the setting's path. The worker sends a copy of the
 * rotated bitmap to the main thread through the handler, which shows it along with the redo and
 * use buttons. The volatile flags pictureSaved and finishRequested are shared by the click handler
 * and the worker, so a use tap made before saving ends still finishes the activity once the file
 * is written. Cancel returns RESULT_CANCELED; a completed use returns RESULT_OK.
 */
package com.sollenex.android.common.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.base.util.BitmapUtils;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.ThemedFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends ThemedFragment
        implements Handler.Callback, View.OnClickListener {

    /**
     * One instance serves as both the shutter callback and the JPEG callback for every takePicture
     * call.
     */
    private PictureCallbacks pictureCallbacks = new PictureCallbacks();
    /**
     * Created with the fragment, so handleMessage and posted runnables run on that thread, while
     * the worker thread sends to it.
     */
    private Handler handler = new Handler(this);

    /**
     * Set by the worker only after the file is flushed and read by the use button on the main
     * thread; volatile because both threads share it.
     */
    private volatile boolean pictureSaved = false;
    /**
     * Records a use tap so the worker can finish the activity itself when saving completes after
     * the tap.
     */
    private volatile boolean finishRequested = false;
    private EmptyRunnable emptyRunnable = new EmptyRunnable();

    private CameraPreview preview;
    private ImageView previewImage;
    private Button cancelButton;
    private View flipButton;
    private FrameLayout previewContainer;
    private ImageButton takeButton;
    private View redoButton;
    private View useButton;

    /**
     * Never null after onViewCreated, because a default CameraSetting replaces a missing argument.
     */
    private CameraSetting setting;

    public CameraFragment() {}

    /**
     * Stores the setting under the extra_setting key, which onViewCreated reads back, and hosts
     * this fragment in SingleFragmentActivity.
     */
    public static Intent createIntent(Context context, CameraSetting cameraSetting) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_setting", cameraSetting);
        return SingleFragmentActivity.createIntent(context, CameraFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideActionBar();

        preview = (CameraPreview) findViewById(R.id.activity_camera_preview);
        takeButton = (ImageButton) findViewById(R.id.take_btn);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        cancelButton = (Button) findViewById(R.id.cancel);
        flipButton = findViewById(R.id.flip_camera);
        redoButton = findViewById(R.id.redo_btn);
        useButton = findViewById(R.id.use_btn);
        previewContainer = (FrameLayout) findViewById(R.id.camera_preview_container);

        takeButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        useButton.setOnClickListener(this);

        if (getArguments() != null) {
            setting = getArguments().getParcelable("extra_setting");
        }

        if (setting == null) {
            setting = new CameraSetting();
        }

        preview.setCameraSetting(setting);

        // Only the portrait type adds an overlay; back, front and any other type leave the
        // container as inflated.
        String type = setting.type;
        if (TextUtils.equals(type, "back") || TextUtils.equals(type, "front")) {

        } else if (TextUtils.equals(type, "portrait")) {
            previewContainer.addView(new PortraitMaskView(getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (!TextUtils.isEmpty(setting.hint)) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The preview runs only between onStart and onStop.
        preview.startPreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        preview.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Camera camera;
        switch (v.getId()) {
            case R.id.cancel:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case R.id.flip_camera:
                // The preview is stopped before the facing changes and restarted afterwards;
                // facing 0 becomes 1, and any other value becomes 0.
                preview.stopPreview();
                if (preview.cameraSetting.facing == 0) {
                    preview.cameraSetting.facing = 1;
                } else {
                    preview.cameraSetting.facing = 0;
                }
                preview.startPreview();
                break;
            case R.id.take_btn:
                camera = preview.getCamera();
                // A capture starts only while a camera exists and the preview is running.
                // Disabling the button blocks a second tap until setControlsVisible(false) enables
                // it again.
                if (camera != null && preview.previewing) {
                    camera.takePicture(pictureCallbacks, null, pictureCallbacks);
                    takeButton.setEnabled(false);
                }
                break;
            case R.id.use_btn:
                // Set before the check so that, if the worker is still saving, it finishes the
                // activity itself once pictureSaved becomes true.
                finishRequested = true;
                if (pictureSaved) {
                    finishWithSuccess();
                } else {
                    showProgressDialog();
                }
                // falls through to reset the preview
            case R.id.redo_btn:
                // Hides the captured image, restores the capture controls and restarts the preview
                // for another shot.
                previewImage.setVisibility(View.GONE);
                setControlsVisible(false);
                preview.startPreview();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Drops a pending result message or failure runnable so neither runs against a view being
        // torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void finishWithSuccess() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Passing true shows redo and use and hides and disables the capture controls; false does the
     * reverse and re-enables take.
     */
    private void setControlsVisible(boolean isGone) {
        cancelButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
        flipButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
        takeButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
        takeButton.setEnabled(!isGone);
        redoButton.setVisibility(isGone ? View.VISIBLE : View.GONE);
        useButton.setVisibility(isGone ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 100 comes from PictureSaver once the rotated bitmap is ready, so the image can
        // appear before the file is written.
        switch (msg.what) {
            case 100:
                dismissProgressDialog();

                setControlsVisible(true);

                previewImage.setVisibility(View.VISIBLE);
                previewImage.setImageBitmap((Bitmap)msg.getData().getParcelable("bitmap"));
                break;
        }

        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    //////////////////////////////////////////////////
    // inner class
    //////////////////////////////////////////////////
    private final class PictureCallbacks implements Camera.PictureCallback, Camera.ShutterCallback {

        /**
         * Called with the JPEG data. It resets pictureSaved for the new shot, stops the preview,
         * shows a progress dialog the user can't cancel, and starts a new worker thread.
         */
        @Override
        public final void onPictureTaken(byte[] data, Camera camera) {
            pictureSaved = false;
            preview.stopPreview();
            showProgressDialog("").setCancelable(false);
            new PictureSaver(data).start();
        }

        @Override
        public final void onShutter() {

        }
    }

    /**
     * Decodes, rotates, scales and writes the picture off the main thread, sending view updates
     * through handler.
     */
    private final class PictureSaver extends Thread {
        private byte[] data;

        public PictureSaver(byte[] data) {
            this.data = data;
        }

        public final void run() {
            int maxWidth;
            int maxHeight;

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            BufferedOutputStream out = null;
            try {
                File file = new File(setting.path);
                // The old file is deleted and its parent directories are created, so the JPEG is
                // written fresh at setting.path.
                file.delete();
                file = new File(file.getParent());
                file.mkdirs();

                out = new BufferedOutputStream(new FileOutputStream(setting.path));

                // For the front camera the rotation is negated and the image mirrored; for
                // example, 90 becomes -90 with mirroring.
                int degree = preview.getCameraRotate();
                boolean needMirror = setting.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (needMirror) {
                    degree = -degree;
                }
                Logger.debug("CameraFragment", "==========degree:" + degree);

                if (degree != 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, degree, needMirror);
                }

                Message message = new Message();
                Bundle bundle = new Bundle();

                // An independent mutable ARGB_8888 copy is shown, so recycling the working bitmap
                // later does not affect the displayed image.
                bundle.putParcelable("bitmap", bitmap.copy(Bitmap.Config.ARGB_8888, true));
                message.setData(bundle);
                message.what = 100;
                handler.sendMessage(message);

                // idCard images turn a further -90 degrees after the display copy is sent, so only
                // the saved file carries this turn.
                if (TextUtils.equals(setting.type, "idCard")) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, -90, needMirror);
                }

                // A maxSize of 0 means no limit. Otherwise the longer side is scaled to maxSize,
                // keeping the aspect ratio: with maxSize 1000, 4000x3000 becomes 1000x750 and
                // 3000x4000 becomes 750x1000.
                if (setting.maxSize != 0) {
                    maxWidth = 0;
                    maxHeight = 0;
                    if (bitmap.getWidth() > bitmap.getHeight() && bitmap.getWidth() > setting.maxSize) {
                        // bitmap.getWidth() / (float)bitmap.getHeight() = maxWidth / (float)maxHeight
                        // maxWidth = setting.maxSize
                        maxWidth = setting.maxSize;
                        maxHeight = (int)(setting.maxSize * bitmap.getHeight() * 1.0f / bitmap.getWidth());
                    } else if (bitmap.getHeight() > setting.maxSize) {
                        maxHeight = setting.maxSize;
                        maxWidth = (int)(setting.maxSize * bitmap.getWidth() * 1.0f / bitmap.getHeight());
                    }

                    // a bitmap already within the limit is kept as it is
                    if (maxWidth > 0 && maxHeight > 0) {
                        // The unscaled bitmap is recycled as soon as the scaled one exists, so
                        // only one large bitmap stays alive.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);

                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                }

                // Written at JPEG quality 90; pictureSaved is set only after the flush succeeds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                out.flush();

                pictureSaved = true;
            } catch (IOException e) {
                Logger.warn("CameraFragment", e);
                // The picture was not written, so the capture controls come back for another try.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A "use" tap made during the failed save must not finish after the next
                        // capture.
                        finishRequested = false;
                        dismissProgressDialog();
                        previewImage.setVisibility(View.GONE);
                        setControlsVisible(false);
                        preview.startPreview();
                    }
                });
            } finally {
                // Closes the stream on every path; a failure to close is ignored.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
                }
            }

            // Covers a use tap made while saving, when onClick found pictureSaved false; a later
            // tap is finished by onClick directly.
            if (finishRequested && pictureSaved) {
                finishWithSuccess();
            }
        }
    }

    private final class EmptyRunnable implements Runnable {

        @Override
        public final void run() {
        }
    }

}
