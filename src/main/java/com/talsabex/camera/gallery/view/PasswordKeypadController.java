/*
 * Sits between the keypad and the PIN page. It registers itself as the keypad's listener, keeps
 * the digits typed so far, and reports each change to the page as an empty handler message; the
 * page reads the digits back with getInput and resets them with clear.
 */
package com.talsabex.camera.gallery.view;

import android.app.Activity;
import android.os.Handler;

/**
 * Collects up to four digits from the keypad and tells the page through its handler:
 * SetPasswordActivity.ADD_NUMBER per digit, CONFIRM_PASSWORD when the fourth digit is in,
 * DELETE_NUMBER per deleted digit.
 */
public class PasswordKeypadController implements PasswordEntryKeyboardView.OnKeyListener {

    public static final int PIN_LENGTH = 4;

    private final Handler handler;
    private final StringBuilder input = new StringBuilder();

    public PasswordKeypadController(Activity activity, PasswordEntryKeyboardView keyboardView, Handler handler) {
        this.handler = handler;
        keyboardView.setOnKeyListener(this);
    }

    @Override
    public void onKey(int key) {
        if (key == PasswordEntryKeyboardView.KEY_DELETE) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
                handler.sendEmptyMessage(SetPasswordActivity.DELETE_NUMBER);
            }
        } else if (input.length() < PIN_LENGTH) {
            input.append(key);
            handler.sendEmptyMessage(SetPasswordActivity.ADD_NUMBER);
            if (input.length() == PIN_LENGTH) {
                handler.sendEmptyMessage(SetPasswordActivity.CONFIRM_PASSWORD);
            }
        }
    }

    public String getInput() {
        return input.toString();
    }

    public void clear() {
        input.setLength(0);
    }
}
