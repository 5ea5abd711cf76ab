/*
 * A text box, a row of colour swatches and an add button that put lines of text on a
 * CanvasEditTextView. setCanvasEditTextView must come before init, because init registers a change
 * listener on that view. setContentView must also come before the first add, because adding closes
 * the keyboard through that view's window. Each add draws the trimmed text in the chosen colour
 * and clears the box. The host activity's confirm button is enabled whenever the text view holds
 * at least one item.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsabex.camera.image.compose.CanvasEditTextView;
import com.talsabex.camera.theme.IUIChange;
import com.ygy.mini.two.photo.R;

/** The text tool: type a line, pick its colour, add it onto the picture (as often as wanted). */
public class TextBarView extends LinearLayout implements View.OnClickListener, IUIChange {

    /**
     * The first colour is the default.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF2196F3};

    private RelativeLayout contentView;
    private CanvasEditTextView textView;
    private EditText input;
    private TextView addButton;
    /**
     * The colour the next added line will use; the swatches change it.
     */
    private int color = COLORS[0];

    public TextBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The screen's content, whose window the keyboard is closed for. */
    public void setContentView(RelativeLayout view) {
        contentView = view;
    }

    public void setCanvasEditTextView(CanvasEditTextView view) {
        textView = view;
    }

    public void init() {
        input = (EditText) findViewById(R.id.edit_text_input);
        addButton = (TextView) findViewById(R.id.edit_text_add);
        addButton.setOnClickListener(this);
        LinearLayout colors = (LinearLayout) findViewById(R.id.edit_text_colors);
        // The swatches are 28dp. At density 2 that is 56 px, with a margin of 56 / 6 = 9 px from
        // integer division.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        for (final int c : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each swatch captures its own final c, so the colour is fixed per swatch.
                    color = c;
                    // The text box shows the chosen colour as a preview.
                    input.setTextColor(c);
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 6, size / 6, size / 6, size / 6);
            colors.addView(swatch, lp);
        }
        // Runs on every change to the text view, so adding or removing items turns confirm on or
        // off.
        textView.setOnChangeListener(new Runnable() {
            @Override
            public void run() {
                ((AbsMediaEditActivity) getContext()).setConfirmEnable(getTextIsNeedSave());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Text that is blank after trimming is ignored, and the box keeps what was typed.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textView.addText(text, color);
        // Clearing the box means a second tap adds nothing until new text is typed.
        input.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    /** Whether text was added that confirm should draw in. */
    public boolean getTextIsNeedSave() {
        // The rule confirm follows: at least one item on the text view.
        return textView.getItemCount() > 0;
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // The theme can change before init has found the button.
        if (addButton != null) {
            addButton.setTextColor(emphasisColor);
        }
    }
}
