package com.sollenex.android.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.sollenex.android.base.util.Logger;

import java.io.IOException;

/**
 * The live picture of the camera that cameraSetting.facing names, shown while previewing.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public CameraSetting cameraSetting = new CameraSetting();
    public boolean previewing;
    private Camera camera;
    private int cameraId = -1;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraSetting(CameraSetting setting) {
        cameraSetting = setting;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Opens the first camera with the wanted facing (or the first one) and starts its preview. */
    public void startPreview() {
        if (camera == null) {
            int count = Camera.getNumberOfCameras();
            cameraId = count > 0 ? 0 : -1;
            for (int i = 0; i < count; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == cameraSetting.facing) {
                    cameraId = i;
                    break;
                }
            }
            if (cameraId < 0) {
                return;
            }
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Logger.warn("CameraPreview", e);
                return;
            }
        }
        try {
            int rotate = getCameraRotate();
            // The front camera's preview is mirrored, so it is turned the other way.
            camera.setDisplayOrientation(cameraSetting.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - rotate) % 360 : rotate);
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Logger.warn("CameraPreview", e);
        }
        camera.startPreview();
        previewing = true;
    }

    /** Stops the preview and lets the camera go, so another facing can be opened. */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /** The turn (degrees) that brings the camera's picture upright on the current screen (before
     * any mirroring of a front camera's picture). */
    public int getCameraRotate() {
        if (cameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (previewing) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
