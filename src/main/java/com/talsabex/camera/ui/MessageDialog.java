/*
 * Adds a positive button with the platform OK text and a null listener, so pressing it only
 * dismisses the dialog.
 */
package com.talsabex.camera.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog with a title, a message and an OK button that closes it.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }

    public void setMessage(String message) {
        super.setMessage(message);
    }
}
