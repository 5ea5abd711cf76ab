/*
 * Checks the PIP camera's shutter with and without a camera registered in ShadowCamera. It also
 * checks that the camera settings switches update CameraPaths. A saved shot is detected through
 * the path handed to the media scanner, which must lie under the save path and hold data.
 */
package com.talsabex.camera.pip;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.Switch;

import com.talsabex.camera.activity.CameraSettingActivity;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.pip.activity.pip.PipRealTimeCameraActivity;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIP camera and the camera settings screens. */
@RunWith(RobolectricTestRunner.class)
public class PipRealTimeCameraActivityTest {

    @Test
    public void shutterSavesTheFramedPhoto() {
        // Registers one camera with id 0 so the activity can open it. Idling the main looper lets
        // posted setup finish before the shutter is pressed.
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        PipRealTimeCameraActivity activity = Robolectric.buildActivity(PipRealTimeCameraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.camera_pip_shutter).performClick();
        assertEquals(activity.getString(R.string.camera_pip_saved), ShadowToast.getTextOfLatestToast());
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(path.startsWith(CameraPaths.getSavePath()) && new File(path).length() > 0);
    }

    @Test
    public void withoutACameraTheShutterRefuses() {
        // With no camera info, the shutter shows camera_unavailable and nothing reaches the media
        // scanner.
        ShadowCamera.clearCameraInfo();
        PipRealTimeCameraActivity activity = Robolectric.buildActivity(PipRealTimeCameraActivity.class).setup().get();
        activity.findViewById(R.id.camera_pip_shutter).performClick();
        assertEquals(activity.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void settingsToggleTouchShotAndLocation() {
        // One click on each switch must leave both settings on, so in a fresh test they start off.
        CameraSettingActivity activity = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.camera_setting_touch)).performClick();
        ((Switch) activity.findViewById(R.id.camera_setting_location)).performClick();
        assertTrue(CameraPaths.isTouchShot());
        assertTrue(CameraPaths.isPositionEnabled());
    }
}
