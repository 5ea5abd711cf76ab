/*
 * What a tool does when its edit is confirmed or cancelled.
 */
package com.talsabex.camera.image.edit;

/** A tool's confirm or cancel. */
public interface ToolCallback {

    void onConfirm();

    void onCancel();
}
