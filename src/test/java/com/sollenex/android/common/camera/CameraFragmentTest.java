/*
 * Runs the camera screen hosted by SingleFragmentActivity against Robolectric's shadow camera. Two
 * cameras are registered with facings 0 and 1, and the setting asks for facing 1 and the portrait
 * type. The test checks that the preview runs on camera 1 with the portrait tip, that flipping
 * reopens camera 0 while still previewing, and that cancel finishes with RESULT_CANCELED.
 */
package com.sollenex.android.common.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Test
    public void previewsTheChosenCameraFlipsAndCancels() {
        // Registering both facings gives the flip button another camera to switch to.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        CameraSetting setting = new CameraSetting();
        setting.type = "portrait";
        setting.facing = 1;
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                CameraFragment.createIntent(RuntimeEnvironment.getApplication(), setting)).setup().get();
        CameraPreview preview = (CameraPreview) activity.findViewById(R.id.activity_camera_preview);
        assertTrue(preview.previewing);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("注意光线均匀，身份证无反光", ((TextView) activity.findViewById(R.id.camera_mask_tip)).getText());

        activity.findViewById(R.id.flip_camera).performClick();
        // The flip closes camera 1 and opens camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(preview.previewing);

        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
}
