/*
 * Creates, configures and shows a progress dialog with the please-wait string, returning it so the
 * caller can dismiss it when the work is done.
 */
package com.talsabex.camera.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.ygy.mini.two.photo.R;

/** A spinning "please wait" dialog, shown and handed back. */
public class DialogUtils {

    public static ProgressDialog showProgressDialog(Context context, boolean cancelable,
            boolean canceledOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.utils_please_wait));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showDefaultProgressDialog(Context context) {
        // Neither the back key nor a touch outside closes this one, so only the caller's dismiss
        // removes it.
        return showProgressDialog(context, false, false);
    }
}
