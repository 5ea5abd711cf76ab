/*
 * Runs a live preview of camera 0 through the legacy Camera API and, on shutter, saves a composed
 * still. The camera is opened in onResume and released in onPause, so the camera field is non-null
 * only while the activity is resumed and its preview has started; a failure leaves it null and
 * shows a toast. takePicture's callback decodes the JPEG, turns it upright, composes it against
 * the on-screen frame's layout position and saves it through CameraController.
 */
package com.talsabex.camera.pip.activity.pip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.camera.camera.CameraController;
import com.talsabex.camera.camera.preview.CameraPreview;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.ygy.mini.two.photo.R;

import java.io.File;

/**
 * The PIP camera: the rear camera's preview with the PIP frame over it. The photo is shown
 * twice: darkened across the whole picture and sharp inside the frame.
 */
public class PipRealTimeCameraActivity extends CustomThemeActivity {

    private static final String TAG = "PipRealTimeCamera";
    private CameraPreview preview;
    /**
     * Null whenever the camera is closed or failed to open; takePicture checks this before
     * capturing.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_pip);
        ((TextView) findViewById(R.id.title)).setText(R.string.camera_pip_title);
        findViewById(R.id.k6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added at index 0 so it sits beneath the other children of the preview container, such as
        // the frame.
        preview = new CameraPreview(this);
        ((FrameLayout) findViewById(R.id.camera_pip_preview)).addView(preview, 0);
        findViewById(R.id.camera_pip_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Thrown so that a device without cameras takes the same error path as a failed open.
            if (Camera.getNumberOfCameras() == 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open(0);
            // Turns the preview a quarter turn for portrait; the saved picture gets the same turn
            // in the capture callback.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Logger.e(TAG, "open camera", e);
            // Reset so takePicture reports the camera unavailable instead of using it.
            camera = null;
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here lets other apps use the camera while this screen is paused; onResume
        // opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        if (camera == null) {
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Read before capture so the callback can build a blank bitmap of the same size.
        final Camera.Size size = camera.getParameters().getPictureSize();
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The preview stops after a capture, so it is restarted first, before decoding and
                // saving.
                c.startPreview();
                // Empty data skips decoding; decodeByteArray returns null for bytes it cannot
                // decode.
                Bitmap shot = data.length > 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                if (shot == null) {
                    // The device gave no decodable JPEG: the frame is its picture size with no pixels.
                    shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                }
                // A quarter turn to match the portrait preview: a 4000x3000 shot becomes
                // 3000x4000.
                Matrix upright = new Matrix();
                upright.postRotate(90);
                shot = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), upright, true);
                // A null file from saveJpeg is treated as a failed save.
                File file = CameraController.saveJpeg(PipRealTimeCameraActivity.this, compose(shot), "PIP", null);
                Toast.makeText(PipRealTimeCameraActivity.this,
                        file != null ? R.string.camera_pip_saved : R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The shot darkened as the background, and again inside the frame's place. */
    private Bitmap compose(Bitmap shot) {
        int w = shot.getWidth();
        int h = shot.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The whole shot is drawn first, then darkened by a black fill with alpha 0x99, about 60
        // percent.
        canvas.drawBitmap(shot, 0, 0, null);
        canvas.drawColor(0x99000000);
        View frame = findViewById(R.id.camera_pip_frame);
        // The frame's left, top, right and bottom are relative to its parent, so the parent's size
        // is the reference for mapping them to bitmap pixels.
        View area = (View) frame.getParent();
        // Parent-to-bitmap factor: a 1080-wide parent and a 3000-wide bitmap give sx of about
        // 2.78; before layout the size is 0 and 1 is used.
        float sx = area.getWidth() > 0 ? (float) w / area.getWidth() : 1f;
        float sy = area.getHeight() > 0 ? (float) h / area.getHeight() : 1f;
        Rect inner = new Rect(Math.round(frame.getLeft() * sx), Math.round(frame.getTop() * sy),
                Math.round(frame.getRight() * sx), Math.round(frame.getBottom() * sy));
        // The same rect as source and destination copies the undimmed pixels under the frame in
        // place, without scaling.
        canvas.drawBitmap(shot, inner, inner, null);
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        // A 4-pixel on-screen stroke scaled to bitmap pixels, using the horizontal factor.
        border.setStrokeWidth(4 * sx);
        border.setColor(0xFFFFFFFF);
        canvas.drawRect(inner, border);
        return result;
    }
}
