/*
 * Shows or hides the soft keyboard through the InputMethodManager system service.
 */
package com.talsabex.camera.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows or hides the soft keyboard for a text field. */
public class KeyboardUtils {

    public static void showKeyboard(Context context, View view) {
        // The view takes focus first, because the input method shows only for the view that has
        // it.
        view.requestFocus();
        imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        // Hiding needs the view's window token, so the view must be attached to a window. Flags 0
        // mean no special hide conditions.
        imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
