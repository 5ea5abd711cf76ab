/*
 * Drives a single android.hardware.Camera for the camera page. The fragment forwards lifecycle,
 * sensor and button events; the controller opens or releases the device, changes parameters and
 * calls back into the fragment to refresh icons and overlays. A photo flows through takePicture,
 * shootAfter, capture, onPicture, process and deliver, and the collage manager can hold shots
 * until its layout is full. Video and motion clips run through startRecording, the recordTick
 * runnable and stopRecorder. Most methods test camera, recorder and pendingShot first, and init
 * must run before anything touches the preview.
 */
package com.talsabex.camera.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talsabex.camera.camera.fragment.CameraFragment;
import com.talsabex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.talsabex.camera.camera.preview.CameraPreview;
import com.talsabex.camera.camera.preview.PreviewSize;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The camera behind the camera page, on android.hardware.Camera: preview, photos (timer, ratio,
 * collage, stickers, vignette), video and motion clips with MediaRecorder, flash, zoom and the
 * advanced parameters. It saves into CameraPaths.getSavePath() and the media store, answers
 * capture intents, and tells the page what to show through its public methods and its handler
 * (2 countdown tick, 3 show zoom, 10 toast).
 */
public class CameraController {

    private static final String TAG = "CameraController";
    public static final int MODE_VIDEO = 0;
    public static final int MODE_PHOTO = 1;
    public static final int MODE_MOTION = 3;
    /**
     * FLASH_MODES and CAMERA_FLASH are parallel arrays indexed by flashIndex. The first holds the
     * name handed to the fragment; the second holds the value sent to the camera.
     */
    private static final String[] FLASH_MODES = {"flash_off", "flash_on", "flash_auto", "flash_torch"};
    private static final String[] CAMERA_FLASH = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_TORCH};
    /** The longest motion clip. */
    static final int MOTION_MAX_MS = 5000;

    private final CameraFragment fragment;
    private final Activity activity;
    private final ViewGroup container;
    private final CollageManager collageManager = new CollageManager();
    /**
     * The handler is bound to the main looper, so the timed shot and recordTick run on the UI
     * thread. release removes everything posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPreview preview;
    private Camera camera;
    private int mode;
    private boolean beauty;
    private boolean front;
    private int flashIndex;
    private boolean grid;
    private boolean vignette;
    private int tiltShift;
    /**
     * -1 means no filter. Any index of 0 or more counts as a filter and makes HDR unavailable.
     */
    private int filterIndex = -1;
    /**
     * Zoom is kept as a fraction 0..1 of the camera's maximum. It survives while the camera is
     * closed and is reapplied on open.
     */
    private float zoomPercent;
    private boolean resumed;
    /**
     * Non-null only while a timed shot counts down. Until it runs or is cancelled, takePicture and
     * onShutterLongClick refuse new photos.
     */
    private Runnable pendingShot;
    private PhotoStickerCanvasEditEmojiView stickerCanvas;
    /**
     * Device orientation, snapped to 0, 90, 180 or 270 by onOrientationChanged and read by
     * capture.
     */
    private int orientation;
    /**
     * -1 until the first accelerometer sample arrives.
     */
    private float lastAcceleration = -1;

    private MediaRecorder recorder;
    private File recordFile;
    private boolean motionRecording;
    /**
     * Whether the finger is still on the motion button; it decides whether a finished motion clip
     * is kept or deleted.
     */
    private boolean motionInside = true;
    private boolean paused;
    /**
     * recordStart, pausedTotal and pauseStart are wall-clock milliseconds that recordedMillis
     * combines to leave paused time out.
     */
    private long recordStart;
    private long pausedTotal;
    private long pauseStart;

    /**
     * Reposts itself while a recorder exists. Motion clips update a percentage every 100 ms (2,500
     * ms gives 50) and end themselves at MOTION_MAX_MS; videos update the elapsed time every 500
     * ms.
     */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            long elapsed = recordedMillis();
            if (motionRecording) {
                fragment.setRecordProgress((int) Math.min(100, elapsed * 100 / MOTION_MAX_MS));
                if (elapsed >= MOTION_MAX_MS) {
                    onMotionReleased();
                    return;
                }
                handler.postDelayed(this, 100);
            } else {
                fragment.updateRecordTime(elapsed);
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Restores facing, flash index and grid from the keys that onSaveInstanceState writes, while
     * mode always comes from the caller. The activity is read from the fragment here, so the
     * fragment must already be attached.
     */
    public CameraController(CameraFragment fragment, Bundle savedInstanceState, ViewGroup container, int mode) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.container = container;
        this.mode = mode;
        if (savedInstanceState != null) {
            front = savedInstanceState.getBoolean("camera_front");
            flashIndex = savedInstanceState.getInt("camera_flash");
            grid = savedInstanceState.getBoolean("camera_grid");
        }
    }

    public void init() {
        preview = new CameraPreview(activity);
        // Index 0 keeps the preview behind every overlay already in the container.
        container.addView(preview, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lifting counts. With touch shooting on in photo mode it takes a
                // photo, timer included; otherwise it refocuses. Returning true consumes the whole
                // gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (CameraPaths.isTouchShot() && mode == MODE_PHOTO) {
                        takePicture(false);
                    } else {
                        autoFocus();
                    }
                }
                return true;
            }
        });
        refreshGuides();
    }

    // ---- lifecycle

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
        resumed = true;
        // A page that is not visible opens the camera later, through onShow.
        if (fragment.isVisibleToUser()) {
            openCamera();
        }
    }

    public void onPause() {
        resumed = false;
        closeCamera();
    }

    public void onShow() {
        // Opens when resumed and still closed. Otherwise only the cover is faded, because
        // openCamera fades it itself on the other path.
        if (resumed && camera == null) {
            openCamera();
        } else {
            fragment.fadeOutCover();
        }
    }

    public void onHide() {
        closeCamera();
    }

    public void release() {
        closeCamera();
        handler.removeCallbacksAndMessages(null);
    }

    public void onConfigurationChanged() {
        preview.requestLayout();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("camera_front", front);
        outState.putInt("camera_flash", flashIndex);
        outState.putBoolean("camera_grid", grid);
    }

    public void onOrientationChanged(int orientation) {
        // Rounds to the nearest quarter turn. 100 gives 145/90×90 = 90, 330 gives 360, which wraps
        // to 0, and -1 gives 0.
        this.orientation = ((orientation + 45) / 90 * 90) % 360;
    }

    public void setUiRotation(int rotation) {
    }

    /** A strong movement after the device was held still refocuses. */
    public void onAccelerometerChanged(SensorEvent event) {
        float a = (float) Math.sqrt(event.values[0] * event.values[0]
                + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
        // Refocuses when the acceleration magnitude differs from the previous sample by more than
        // 2 (m/s²). The first sample is only stored.
        if (lastAcceleration >= 0 && Math.abs(a - lastAcceleration) > 2f) {
            autoFocus();
        }
        lastAcceleration = a;
    }

    public void onGyroscopeChanged(SensorEvent event) {
    }

    // ---- the device

    private int findCamera(boolean wantFront) {
        // Returns the first camera whose facing matches, else camera 0 if any camera exists, else
        // -1. A front request on a device with only a back camera therefore gets the back camera.
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == wantFront) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    private void openCamera() {
        // Returns early when a camera is already open, so repeated resume and show calls are
        // harmless.
        if (camera != null) {
            return;
        }
        int id = findCamera(front);
        try {
            if (id < 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            // front is taken from the opened camera, which corrects it when findCamera fell back
            // to the other side.
            front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // The preview is always rotated 90 degrees, which assumes a portrait page.
            camera.setDisplayOrientation(90);
            Camera.Parameters p = camera.getParameters();
            // Flash and zoom chosen while the camera was closed are applied in one setParameters
            // call, before the preview starts.
            applyFlash(p);
            applyZoom(p);
            camera.setParameters(p);
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            preview.setRatio((float) getPreviewRatio());
        } catch (Exception e) {
            Logger.e(TAG, "open camera", e);
            // Any failure leaves camera null, so later calls see no camera. The icon, cover and
            // mask updates below run in both cases.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            fragment.showToast(activity.getString(R.string.camera_unavailable));
        }
        fragment.updateAllIcons();
        fragment.updateHdrIcon(false);
        fragment.fadeOutCover();
        fragment.updatePreviewMask();
    }

    private void closeCamera() {
        // The countdown and any recording are ended before the camera is released, because
        // stopRecorder re-locks the camera while it is still open.
        cancelPendingShot();
        if (recorder != null) {
            if (motionRecording) {
                // Closing mid-clip drops a motion clip, whereas a video is stopped and saved.
                motionInside = false;
                onMotionReleased();
            } else {
                stopVideo();
            }
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void reopen() {
        closeCamera();
        if (resumed) {
            openCamera();
        } else {
            fragment.fadeOutCover();
        }
    }

    private Camera.Parameters params() {
        // Reads the camera's current parameters, or returns null with no open camera; every caller
        // of params checks for null.
        return camera != null ? camera.getParameters() : null;
    }

    private void setParams(Camera.Parameters p) {
        // A rejected parameter set is only logged and never reaches the caller.
        try {
            camera.setParameters(p);
        } catch (RuntimeException e) {
            Logger.e(TAG, "set parameters", e);
        }
    }

    private void autoFocus() {
        // Skipped while recording. Passing no callback means the focus result is never observed.
        if (camera != null && recorder == null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Logger.e(TAG, "focus", e);
            }
        }
    }

    public void onFocusKey(boolean down) {
        if (down) {
            autoFocus();
        }
    }

    public void switchCamera() {
        front = !front;
        reopen();
    }

    public void openFrontCamera() {
        // With no open camera only the choice is stored, and the next openCamera uses it.
        front = true;
        if (camera != null) {
            reopen();
        }
    }

    public void openBackCamera() {
        front = false;
        if (camera != null) {
            reopen();
        }
    }

    public boolean isFrontCamera() {
        return front;
    }

    // ---- flash, guides, effects

    private void applyFlash(Camera.Parameters p) {
        List<String> supported = p.getSupportedFlashModes();
        // When the camera lacks the chosen mode, the index falls back to 0 (off) and no flash mode
        // is set on the parameters.
        if (supported != null && supported.contains(CAMERA_FLASH[flashIndex])) {
            p.setFlashMode(CAMERA_FLASH[flashIndex]);
        } else {
            flashIndex = 0;
        }
    }

    /** The next flash mode the camera has: off, on, auto, torch. */
    public void cycleFlashMode() {
        Camera.Parameters p = params();
        List<String> supported = p != null ? p.getSupportedFlashModes() : null;
        if (supported == null) {
            return;
        }
        // Tries the following modes in order, wrapping around. From on (1), with only off and auto
        // supported, it picks auto (2). If only the current mode is supported, i = 4 brings it
        // back to itself.
        for (int i = 1; i <= FLASH_MODES.length; i++) {
            int next = (flashIndex + i) % FLASH_MODES.length;
            if (supported.contains(CAMERA_FLASH[next])) {
                flashIndex = next;
                break;
            }
        }
        applyFlash(p);
        setParams(p);
        fragment.showFlashToast(getFlashMode(), true);
    }

    public String getFlashMode() {
        return FLASH_MODES[flashIndex];
    }

    public void setGrid(boolean on) {
        grid = on;
        refreshGuides();
    }

    public boolean isGridOn() {
        return grid;
    }

    public void toggleVignette() {
        vignette = !vignette;
        refreshGuides();
        fragment.updateVignetteIcon(true);
    }

    public boolean isVignetteOn() {
        return vignette;
    }

    /** Off, radial, linear; the first use shows the tip. */
    public void toggleTiltShift() {
        // Cycles through 0 off, 1 radial and 2 linear.
        tiltShift = (tiltShift + 1) % 3;
        refreshGuides();
        if (tiltShift != 0 && TiltShiftHelper.isShowTip()) {
            fragment.showTiltShiftTip();
        }
        fragment.updateTiltShiftIcon(true);
    }

    public boolean isRadialTiltShift() {
        return tiltShift == 1;
    }

    public boolean isLinearTiltShift() {
        return tiltShift == 2;
    }

    public void onTiltShiftTipDismissed() {
        refreshGuides();
    }

    private void refreshGuides() {
        preview.setGuides(grid, vignette, tiltShift);
    }

    public void setHdr(boolean on) {
        // The preference is stored even with no camera or no HDR support; the scene mode changes
        // only when both exist.
        CameraPaths.setHdr(on);
        Camera.Parameters p = params();
        if (p != null && isHdrSupported()) {
            p.setSceneMode(on ? "hdr" : Camera.Parameters.SCENE_MODE_AUTO);
            setParams(p);
        }
    }

    public boolean isHdrOn() {
        return CameraPaths.isHdr();
    }

    public boolean isHdrSupported() {
        Camera.Parameters p = params();
        List<String> modes = p != null ? p.getSupportedSceneModes() : null;
        return modes != null && modes.contains("hdr");
    }

    /** HDR needs the rear camera and no vignette, tilt-shift or filter. */
    public boolean isHdrAvailable() {
        return isHdrSupported() && !front && !vignette && tiltShift == 0 && !isFilterApplied();
    }

    public void setFilter(int index) {
        filterIndex = index;
    }

    public boolean isFilterApplied() {
        return filterIndex >= 0;
    }

    public void onFilterSwiped() {
    }

    // ---- zoom

    private void applyZoom(Camera.Parameters p) {
        if (p.isZoomSupported()) {
            // Turns the fraction into the camera's integer zoom steps; for example, 0.5 of a
            // maximum of 30 gives 15.
            p.setZoom(Math.round(zoomPercent * p.getMaxZoom()));
        }
    }

    public void setZoom(float percent) {
        zoomPercent = Math.max(0f, Math.min(1f, percent));
        Camera.Parameters p = params();
        if (p != null && p.isZoomSupported()) {
            applyZoom(p);
            setParams(p);
        }
    }

    public void zoomIn() {
        stepZoom(0.1f);
    }

    public void zoomOut() {
        stepZoom(-0.1f);
    }

    private void stepZoom(float step) {
        setZoom(zoomPercent + step);
        // Message 3 tells the page to show the zoom indicator.
        fragment.getHandler().sendEmptyMessage(3);
        fragment.updateZoomOffset(zoomPercent);
    }

    // ---- advanced parameters

    public List<String> getSupportedWhiteBalances() {
        Camera.Parameters p = params();
        return p != null ? p.getSupportedWhiteBalance() : null;
    }

    public List<String> getSupportedIsos() {
        Camera.Parameters p = params();
        // Reads the raw iso-values string, which not every camera reports. Its comma-separated
        // entries are trimmed, and null means ISO cannot be listed.
        String values = p != null ? p.get("iso-values") : null;
        if (values == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String v : values.split(",")) {
            list.add(v.trim());
        }
        return list;
    }

    /** The exposure compensation steps from the lowest to the highest, as labels. */
    public List<String> getSupportedExposures() {
        Camera.Parameters p = params();
        // Both limits are 0 when compensation is unsupported, which is reported as null. A range
        // of -2..2 gives the labels -2, -1, 0, 1 and 2.
        if (p == null || p.getMinExposureCompensation() == p.getMaxExposureCompensation()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = p.getMinExposureCompensation(); i <= p.getMaxExposureCompensation(); i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    public String getWhiteBalance() {
        Camera.Parameters p = params();
        return p != null ? p.getWhiteBalance() : null;
    }

    public String getIso() {
        Camera.Parameters p = params();
        return p != null ? p.get("iso") : null;
    }

    public int getExposureIndex() {
        Camera.Parameters p = params();
        return p != null ? p.getExposureCompensation() : 0;
    }

    public void setWhiteBalance(String value) {
        Camera.Parameters p = params();
        if (p != null) {
            p.setWhiteBalance(value);
            setParams(p);
        }
    }

    public void setIso(String value) {
        Camera.Parameters p = params();
        if (p != null) {
            p.set("iso", value);
            setParams(p);
        }
    }

    public void setExposure(String value) {
        Camera.Parameters p = params();
        if (p != null) {
            // The value must be one of the integer labels from getSupportedExposures; anything
            // else makes parseInt throw.
            p.setExposureCompensation(Integer.parseInt(value));
            setParams(p);
        }
    }

    // ---- preview

    /** The preview on the screen, or null before it is laid out. */
    public PreviewSize getPreviewSize() {
        if (preview.getWidth() == 0 || preview.getHeight() == 0) {
            return null;
        }
        return new PreviewSize(preview.getWidth(), preview.getHeight());
    }

    /** Long side over short side of the camera's preview, 0 without a camera. */
    public double getPreviewRatio() {
        Camera.Parameters p = params();
        if (p == null || p.getPreviewSize() == null) {
            return 0;
        }
        Camera.Size s = p.getPreviewSize();
        // The ratio does not depend on orientation: 1920×1080 and 1080×1920 both give 1.777….
        return (double) Math.max(s.width, s.height) / Math.min(s.width, s.height);
    }

    public View getPreviewView() {
        return preview;
    }

    public void refreshPreview() {
        preview.requestLayout();
    }

    public void applyRatio() {
        fragment.updatePreviewMask();
    }

    public void applyTheme() {
        refreshGuides();
    }

    // ---- modes

    public void switchToVideo() {
        setMode(MODE_VIDEO, false);
    }

    public void switchToPhoto() {
        setMode(MODE_PHOTO, false);
    }

    public void switchToMotion() {
        setMode(MODE_MOTION, false);
        fragment.showMotionHintDelayed();
    }

    public void switchToBeauty() {
        setMode(MODE_PHOTO, true);
    }

    private void setMode(int newMode, boolean beautyOn) {
        // Any countdown is cancelled, so a timed photo cannot fire after a mode change.
        cancelPendingShot();
        mode = newMode;
        beauty = beautyOn;
        // Only photo mode keeps a collage; the other modes reset it to the default layout.
        if (newMode != MODE_PHOTO) {
            collageManager.setCollage(CollageDefaults.DEFAULT_COLLAGE);
            fragment.updateCollageView();
        }
        fragment.updateBeautyButton();
        fragment.updatePreviewMask();
        fragment.fadeOutCover();
    }

    public boolean isVideoMode() {
        return mode == MODE_VIDEO;
    }

    public boolean isMotionMode() {
        return mode == MODE_MOTION;
    }

    public boolean isVideoOrMotionMode() {
        return mode != MODE_PHOTO;
    }

    public boolean isBeautyMode() {
        return beauty;
    }

    /** 1 while stickers can be placed (photo mode), else 0. */
    public int getFunction() {
        return mode == MODE_PHOTO ? 1 : 0;
    }

    // ---- collage and stickers

    public CollageManager getCollageManager() {
        return collageManager;
    }

    public void setCollageType(int type) {
        // A pending timed shot is dropped, so it cannot land in the new layout.
        cancelPendingShot();
        collageManager.setCollage(CollageDefaults.get(type));
        fragment.updateCollageView();
    }

    public void setStickerCanvas(PhotoStickerCanvasEditEmojiView canvas) {
        stickerCanvas = canvas;
    }

    // ---- back, settings

    public boolean canHandleBack() {
        // True while recording or counting down, so back ends those before the page is left.
        return recorder != null || pendingShot != null;
    }

    /** Stops the recording (and keeps it) or the countdown. */
    public void handleBack() {
        if (recorder != null) {
            // A motion clip ended this way is kept only if motionInside is still true.
            if (motionRecording) {
                onMotionReleased();
            } else {
                stopVideo();
            }
        }
        cancelPendingShot();
    }

    public void openSettings() {
        fragment.openSettings();
    }

    /** Settings may have changed: the page shows them again. */
    public void handleNotify() {
        fragment.updateTouchIcon();
        fragment.updateAllIcons();
    }

    // ---- photos

    /** The shutter: a photo (after the timer), the start or end of a video, or a motion clip. */
    public void takePicture(boolean motion) {
        // motion is true for the motion button. It only starts a clip, in motion mode and when
        // idle; the clip ends in onMotionReleased or when recordTick reaches the limit.
        if (motion) {
            if (mode == MODE_MOTION && recorder == null) {
                motionInside = true;
                startRecording(true);
            }
            return;
        }
        // In video mode the shutter toggles, stopping a running recording or starting a new one.
        if (mode == MODE_VIDEO) {
            if (recorder != null) {
                stopVideo();
            } else {
                startRecording(false);
            }
            return;
        }
        // The normal shutter does nothing in motion mode or while a countdown runs.
        if (mode == MODE_MOTION || pendingShot != null) {
            return;
        }
        int seconds = 0;
        try {
            // The timer setting is a number of seconds held as text; anything unparsable shoots at
            // once.
            seconds = Integer.parseInt(CameraPaths.getTimer());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        shootAfter(seconds);
    }

    private void shootAfter(int seconds) {
        if (seconds <= 0) {
            capture();
            return;
        }
        pendingShot = new Runnable() {
            @Override
            public void run() {
                // pendingShot is cleared before capturing, so the next shot is accepted.
                pendingShot = null;
                capture();
            }
        };
        // Message 2, with the seconds in arg1, lets the page draw the countdown; the shot itself
        // is posted on this controller's handler.
        fragment.getHandler().obtainMessage(2, seconds, 0).sendToTarget();
        handler.postDelayed(pendingShot, seconds * 1000L);
    }

    private void cancelPendingShot() {
        // Removes both the queued shot and any countdown message, then resets the displayed
        // countdown to 0.
        if (pendingShot != null) {
            handler.removeCallbacks(pendingShot);
            pendingShot = null;
            fragment.getHandler().removeMessages(2);
            fragment.setCountdown(0);
        }
    }

    /** Long press on the shutter: a photo right away, without the timer. */
    public boolean onShutterLongClick() {
        // Skips the timer, but is refused outside photo mode or during a countdown; false then
        // tells the caller the long click was not used.
        if (mode != MODE_PHOTO || pendingShot != null) {
            return false;
        }
        capture();
        return true;
    }

    /** A photo while a video is recorded. */
    public void takeSnapshot() {
        if (recorder != null && !motionRecording) {
            capture();
        }
    }

    private void capture() {
        if (camera == null) {
            fragment.showToast(activity.getString(R.string.camera_unavailable));
            return;
        }
        // Picture size and orientation are read now, because the callback runs later and the
        // device may have turned by then.
        final Camera.Size size = camera.getParameters().getPictureSize();
        final int captureOrientation = orientation;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    // The preview is restarted here, except during a recording, because the
                    // recorder is using the camera then.
                    if (recorder == null && camera != null) {
                        camera.startPreview();
                    }
                    onPicture(data, size.width, size.height, captureOrientation);
                }
            });
        } catch (RuntimeException e) {
            Logger.e(TAG, "take picture", e);
            fragment.showToast(activity.getString(R.string.camera_unavailable));
        }
    }

    private void onPicture(byte[] data, int width, int height, int captureOrientation) {
        Bitmap picture = data != null && data.length > 0
                ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        if (picture == null) {
            // The device gave no decodable JPEG: the frame is its picture size with no pixels.
            picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        picture = process(picture, captureOrientation);
        if (collageManager.isCollageMode()) {
            // In a collage, addShot returns null until the last cell is filled. In between, a
            // positive collage delay in seconds shoots the next cell automatically; otherwise the
            // user shoots it.
            Bitmap whole = collageManager.addShot(picture);
            fragment.updateCollageView();
            if (whole == null) {
                int delay = AppPrefs.getCollageDelay();
                if (delay > 0) {
                    shootAfter(delay);
                }
                return;
            }
            picture = whole;
        }
        deliver(picture);
    }

    /** Turned upright, zoomed, stickers drawn in, cut to the ratio, vignette. */
    private Bitmap process(Bitmap picture, int captureOrientation) {
        Matrix m = new Matrix();
        // The base angle is 90 for the rear camera and 270 for the front, plus the device
        // orientation. Rear at 0 turns 90; front at 90 gives 360, which means no turn. Front shots
        // are then mirrored horizontally.
        m.postRotate(((front ? 270 : 90) + captureOrientation) % 360);
        if (front) {
            m.postScale(-1, 1);
        }
        Bitmap b = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), m, true);
        Camera.Parameters p = params();
        // Digital zoom applies only without hardware zoom, by a factor of 1 + 3×zoom. 0.5 gives
        // 2.5, so a 3000×4000 picture is cut to its central 1200×1600.
        if (zoomPercent > 0 && (p == null || !p.isZoomSupported())) {
            float f = 1f + 3f * zoomPercent;
            int w = Math.round(b.getWidth() / f);
            int h = Math.round(b.getHeight() / f);
            b = Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h);
        }
        // A mutable ARGB copy is needed because the canvas draws into it.
        b = b.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(b);
        if (stickerCanvas != null && mode == MODE_PHOTO) {
            stickerCanvas.drawInto(canvas, b.getWidth(), b.getHeight());
        }
        // Target width-to-height ratio: collage cell 0's ratio, 1 for square, 0.75 (3:4) for rect,
        // or 0 for no crop.
        float ratio = 0f;
        if (collageManager.isCollageMode()) {
            ratio = collageManager.getRatio(0);
        } else if (CameraPaths.isSquare()) {
            ratio = 1f;
        } else if (CameraPaths.isRect()) {
            ratio = 0.75f;
        }
        if (ratio > 0) {
            int w = b.getWidth();
            int h = b.getHeight();
            // Crops the excess side around the centre. 3000×4000 at ratio 1 has 0.75 < 1, so h
            // becomes 3000 and the result is 3000×3000.
            if ((float) w / h > ratio) {
                w = Math.round(h * ratio);
            } else {
                h = Math.round(w / ratio);
            }
            b = Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h);
        }
        if (vignette) {
            b = b.copy(Bitmap.Config.ARGB_8888, true);
            Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Transparent at the centre, darkening to 0xAA black at 0.7 of the longer side and
            // clamped beyond it, so the corners are shaded most.
            shade.setShader(new RadialGradient(b.getWidth() / 2f, b.getHeight() / 2f,
                    Math.max(b.getWidth(), b.getHeight()) * 0.7f, 0x00000000, 0xAA000000, Shader.TileMode.CLAMP));
            new Canvas(b).drawRect(0, 0, b.getWidth(), b.getHeight(), shade);
        }
        return b;
    }

    /** Hands the photo to the app that asked for it, or saves it. */
    private void deliver(Bitmap picture) {
        // An image-capture request is never saved to the gallery. The photo goes to EXTRA_OUTPUT
        // as a JPEG at quality 95, through a file path or the content resolver, or comes back as a
        // small inline bitmap when there is no output. The activity finishes in every case.
        if (fragment.isImageCaptureAction()) {
            Uri output = activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try {
                    OutputStream out = "file".equals(output.getScheme())
                            ? new FileOutputStream(output.getPath())
                            : activity.getContentResolver().openOutputStream(output);
                    picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                    activity.setResult(Activity.RESULT_OK);
                } catch (Exception e) {
                    Logger.e(TAG, "write " + output, e);
                    activity.setResult(Activity.RESULT_CANCELED);
                }
            } else {
                // The longest side is scaled to 256 px; for example, 4000×3000 becomes 256×192.
                float scale = 256f / Math.max(picture.getWidth(), picture.getHeight());
                Bitmap small = Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scale),
                        Math.round(picture.getHeight() * scale), true);
                activity.setResult(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", small));
            }
            activity.finish();
            return;
        }
        Uri uri = savePhoto(picture);
        if (uri == null) {
            fragment.showToast(activity.getString(R.string.camera_save_failed));
            return;
        }
        // Other external capture intents get the saved file's Uri. A normal session shows a
        // thumbnail instead, and a collage without auto-save is opened in the picture viewer.
        if (fragment.isExternalCaptureIntent()) {
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
            activity.finish();
            return;
        }
        fragment.setGalleryBitmap(thumbnail(picture), true);
        if (collageManager.isCollageMode() && !AppPrefs.isCollageAutoSave()) {
            try {
                activity.startActivity(new Intent().setComponent(new ComponentName(
                        "com.ygy.mini.two.photo", "com.talsabex.camera.image.PictureViewActivity")));
            } catch (ActivityNotFoundException e) {
                Logger.e(TAG, "preview", e);
            }
        }
    }

    private Bitmap thumbnail(Bitmap picture) {
        // The longest side becomes 160 px, with each side at least 1 px; 4000×3000 gives 160×120.
        float scale = 160f / Math.max(picture.getWidth(), picture.getHeight());
        return Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true);
    }

    private static File newFile(String prefix, String suffix) {
        File dir = new File(CameraPaths.getSavePath());
        dir.mkdirs();
        // The timestamp goes to the millisecond, so two shots within the same second still get
        // different names.
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, name + suffix);
    }

    private Uri savePhoto(Bitmap picture) {
        File file = saveJpeg(activity, picture, fragment.getCurrentFilterName(), fragment.getLocation());
        return file != null ? Uri.fromFile(file) : null;
    }

    /**
     * Saves a JPEG into the save folder, with the description (the filter's name) and location in
     * its EXIF, and hands it to the media scanner; null when it can't be written.
     */
    public static File saveJpeg(Context context, Bitmap picture, String description, Location location) {
        File file = newFile("IMG_", ".jpg");
        try {
            // The file is only created once compression has finished in memory.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes.toByteArray());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write returns null. A failed EXIF update below is only logged, and the file
            // is still returned and scanned.
            Logger.e(TAG, "save " + file, e);
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
            if (location != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(location.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
            }
            exif.saveAttributes();
        } catch (IOException e) {
            Logger.e(TAG, "exif " + file, e);
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return file;
    }

    /** Degrees as EXIF's degrees, minutes, seconds. */
    private static String dms(double value) {
        // The sign is dropped here and carried by the N/S or E/W reference. 37.7749 gives 37°, 46′
        // and 29.64″, written as 37/1,46/1,29640/1000.
        double v = Math.abs(value);
        int d = (int) v;
        int m = (int) ((v - d) * 60);
        int sec = (int) Math.round(((v - d) * 60 - m) * 60 * 1000);
        return d + "/1," + m + "/1," + sec + "/1000";
    }

    // ---- video and motion

    private void startRecording(boolean motion) {
        if (camera == null) {
            fragment.showToast(activity.getString(R.string.camera_unavailable));
            return;
        }
        recordFile = newFile(motion ? "MOT_" : "VID_", ".mp4");
        MediaRecorder r = new MediaRecorder();
        try {
            // The preview size is read before unlock. The calls below follow MediaRecorder's
            // required order: camera and sources, output format, encoders and size, output file
            // and surface, then prepare and start.
            Camera.Size size = camera.getParameters().getPreviewSize();
            camera.unlock();
            r.setCamera(camera);
            r.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            r.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setVideoSize(size.width, size.height);
            // Uses the same base rotation as photos, but without the device orientation.
            r.setOrientationHint(front ? 270 : 90);
            if (motion) {
                // The recorder also stops itself at the motion limit, alongside recordTick.
                r.setMaxDuration(MOTION_MAX_MS);
            }
            r.setOutputFile(recordFile.getAbsolutePath());
            r.setPreviewDisplay(preview.getHolder().getSurface());
            r.prepare();
            r.start();
        } catch (Exception e) {
            Logger.e(TAG, "record", e);
            // On any failure the recorder is released, the camera is re-locked, and recorder stays
            // null, so no recording state is set.
            r.release();
            camera.lock();
            fragment.showToast(activity.getString(R.string.camera_unavailable));
            return;
        }
        // State is set only after start succeeds, and the first tick runs right away.
        recorder = r;
        motionRecording = motion;
        paused = false;
        pausedTotal = 0;
        recordStart = System.currentTimeMillis();
        fragment.updateRecordingUi(true);
        handler.post(recordTick);
    }

    private long recordedMillis() {
        // While paused, the clock stands at pauseStart. Started at 0, paused at 3,000 and resumed
        // at 5,000 (pausedTotal 2,000), it reports 6,000 at 8,000.
        long end = paused ? pauseStart : System.currentTimeMillis();
        return end - recordStart - pausedTotal;
    }

    /** Ends the recorder; returns whether it made a file. */
    private boolean stopRecorder() {
        // The tick is removed first, so it cannot run against a recorder that is being stopped.
        handler.removeCallbacks(recordTick);
        boolean ok = true;
        try {
            // stop throws a RuntimeException when no valid data was recorded, for example when
            // stopping right after start. That case is reported as false instead of being
            // propagated.
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        paused = false;
        // Takes the camera back from the recorder, but only while the camera is still open.
        if (camera != null) {
            camera.lock();
        }
        return ok;
    }

    private void stopVideo() {
        boolean ok = stopRecorder();
        fragment.updateRecordingUi(false);
        if (ok) {
            deliverVideo(saveVideo(recordFile));
        }
    }

    public void togglePause() {
        // Motion clips cannot be paused. Pausing and resuming use MediaRecorder.pause and resume.
        if (recorder == null || motionRecording) {
            return;
        }
        if (paused) {
            recorder.resume();
            // Adds this pause's length to pausedTotal, so recordedMillis leaves it out.
            pausedTotal += System.currentTimeMillis() - pauseStart;
            paused = false;
        } else {
            recorder.pause();
            pauseStart = System.currentTimeMillis();
            paused = true;
        }
        fragment.updatePauseIcon(!paused);
    }

    public boolean isRecording() {
        return recorder != null && !paused;
    }

    public boolean isVideoPaused() {
        return paused;
    }

    public boolean isMotionTouchInside() {
        return motionInside;
    }

    public void onMotionTouchEnter() {
        motionInside = true;
    }

    public void onMotionTouchExit() {
        motionInside = false;
    }

    /** The end of a motion clip: kept when the finger is still on the button, else dropped. */
    public void onMotionReleased() {
        if (recorder == null || !motionRecording) {
            return;
        }
        boolean ok = stopRecorder();
        // motionRecording is cleared here; stopRecorder leaves it unchanged.
        motionRecording = false;
        fragment.setRecordProgress(0);
        fragment.updateRecordingUi(false);
        fragment.hideMotionHint();
        // A failed stop, or a finger that has left the button, deletes the file.
        if (ok && motionInside) {
            deliverVideo(saveVideo(recordFile));
        } else {
            recordFile.delete();
        }
        // Reset for the next clip, which starts with the finger inside.
        motionInside = true;
    }

    /** Hands the new video to the media scanner, which adds it to the media store. */
    private Uri saveVideo(File file) {
        // The returned Uri is the file's own Uri, not a media store Uri, and scanning runs in the
        // background.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()},
                new String[]{"video/mp4"}, null);
        return Uri.fromFile(file);
    }

    private void deliverVideo(Uri uri) {
        // A capture request ends the activity with the Uri; otherwise only the gallery icon is
        // refreshed.
        if (fragment.isExternalCaptureIntent()) {
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
            activity.finish();
        } else {
            fragment.refreshGalleryIcon(true);
        }
    }
}
