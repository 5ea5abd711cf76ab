/*
 * Builds a phone-style PIN keypad in code as four rows of three equal-width buttons, and passes
 * each press as an integer code to the single listener set through setOnKeyListener.
 */
package com.talsabex.camera.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The in-app PIN keypad: digits 1-9, 0 and a delete key. Keys go to the listener as the digit,
 * or KEY_DELETE.
 */
public class PasswordEntryKeyboardView extends LinearLayout {

    public static final int KEY_DELETE = -1;

    public interface OnKeyListener {
        void onKey(int key);
    }

    private OnKeyListener listener;

    public PasswordEntryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Delete"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Every third key starts a new row, so the twelve labels fill four rows of three, and
            // each row takes an equal share of the height.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            Button key = new Button(context);
            key.setText(keys[i]);
            // Maps the position to a code: indexes 0 to 8 give digits 1 to 9, index 10 gives 0 and
            // index 11 gives KEY_DELETE. For example, index 4 sends 5.
            final int code = i == 11 ? KEY_DELETE : i == 10 ? 0 : i + 1;
            // The blank slot is invisible but still takes up its space, which keeps 0 in the
            // middle column.
            if (i == 9) {
                key.setVisibility(INVISIBLE);
            }
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKey(code);
                    }
                }
            });
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }
}
