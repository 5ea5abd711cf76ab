/*
 * Builds a dialog with no title whose only content is a progress spinner on a transparent window
 * background, so the spinner shows alone. The back key does not close it, so the code that shows
 * it must also dismiss it.
 */
package com.talsabex.camera.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinner alone in the middle of the screen, while the camera is busy. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }
}
