/*
 * Builds explicit intents for the camera and gallery activities by class name and starts them.
 * intent adds the new-task flag whenever the context is not an activity, camera adds flags that
 * reuse a running camera screen, and pick sets a gallery action and the image type that tell the
 * gallery what it is picking for.
 */
package com.talsabex.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the camera with a filter or a sticker, and the gallery to pick pictures for the editor
 * or the collage.
 */
public class ActivityLauncher {

    private static final String PKG = "com.talsabex.camera.";
    private static final String MAIN_ACTIVITY = PKG + "camera.MainActivity";
    private static final String PIP_CAMERA = PKG + "pip.activity.pip.PipRealTimeCameraActivity";
    private static final String GALLERY = PKG + "gallery.common.GalleryActivity";
    private static final String ACTION_PRE = PKG + "action.";

    private static Intent intent(Context context, String className) {
        Intent intent = new Intent().setClassName(context, className);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent camera(Context context, String className) {
        Intent intent = intent(context, className);
        // Clears screens above an existing camera instance and, when it is on top, delivers the
        // intent to it rather than stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** Opens the camera (the picture-in-picture camera for a PIP filter) with that filter on. */
    public static void launch(Context context, boolean isPip, String packageName, String filterName) {
        Intent intent = camera(context, isPip ? PIP_CAMERA : MAIN_ACTIVITY);
        // The filter and package names travel as intent extras under these keys.
        intent.putExtra("com.jb.zcamera.extra.FILTER_NAME", filterName);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", packageName);
        context.startActivity(intent);
    }

    public static void launchFilter(Context context, boolean isPip, String packageName, String filterName) {
        launch(context, isPip, packageName, filterName);
    }

    /** Opens the main screen on its camera page, where the sticker bar takes that package. */
    public static void startMainWithSticker(Activity activity, String packageName) {
        com.talsabex.camera.camera.CameraLauncher.startWithSticker(activity, packageName);
    }

    /** The gallery picks one picture; the result carries it as a BitmapBean under "images". */
    public static void startImagePicker(Activity activity, int requestCode) {
        activity.startActivityForResult(pick(activity, "CHANGE_IMAGE_TO_COLLAGE"), requestCode);
    }

    /** The gallery picks the pictures for a new collage. */
    public static void startCollage(Activity activity) {
        activity.startActivity(pick(activity, "SELECT_IMAGE_TO_COLLAGE"));
    }

    /** The gallery picks a picture to edit. */
    public static void startEdit(Context context) {
        context.startActivity(pick(context, "PICK_TO_EDIT"));
    }

    private static Intent pick(Context context, String action) {
        Intent intent = intent(context, GALLERY);
        intent.setAction(ACTION_PRE + action);
        intent.setType("image/*");
        return intent;
    }
}
