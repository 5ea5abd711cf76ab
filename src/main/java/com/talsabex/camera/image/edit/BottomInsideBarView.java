/*
 * Shows the bar that appears while a tool is open. The cancel button (i1) and confirm button (rl)
 * are looked up after inflation, and either a name label or a number seek bar is shown between
 * them. The host picks the content with setType, routes both buttons through one click listener,
 * and fills in either the name or the progress. The theme callbacks set the background, and the
 * seek-bar colour once an emphasis colour is known.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsabex.camera.theme.IUIChange;
import com.ygy.mini.two.photo.R;

/**
 * The bar shown while a tool is open: cancel (i1) and confirm (rl) around either the tool's name
 * (type 1) or a seek bar (type 2).
 */
public class BottomInsideBarView extends RelativeLayout implements IUIChange {

    public static final int TYPE_NAME = 1;
    public static final int TYPE_SEEKBAR = 2;

    private ImageView cancelButton;
    private ImageView confirmButton;
    private TextView nameText;
    private CustomNumSeekBar seekBar;
    private int emphasisColor;

    public BottomInsideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are found only after inflation, so every method that uses them needs the
        // bar to come from a layout that has these ids.
        cancelButton = (ImageView) findViewById(R.id.i1);
        confirmButton = (ImageView) findViewById(R.id.rl);
        nameText = (TextView) findViewById(R.id.edit_inside_name);
        seekBar = (CustomNumSeekBar) findViewById(R.id.edit_inside_seekbar);
    }

    /** Clicks on cancel and confirm go to {@code l}. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The bar itself gets no listener; the host tells the buttons apart by the view passed to
        // onClick.
        cancelButton.setOnClickListener(l);
        confirmButton.setOnClickListener(l);
    }

    public void setConfirmEnable(boolean enable) {
        confirmButton.setEnabled(enable);
        // A disabled confirm button is also faded to 40% opacity, so its state is visible.
        confirmButton.setAlpha(enable ? 1f : 0.4f);
    }

    public void setType(int type) {
        // Any type other than 1 or 2 hides both the name and the seek bar.
        nameText.setVisibility(type == TYPE_NAME ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(type == TYPE_SEEKBAR ? View.VISIBLE : View.GONE);
    }

    public void setNameText(String name) {
        nameText.setText(name);
    }

    public void setNameText(int resId) {
        nameText.setText(resId);
    }

    public void setSeekBarColor(int color) {
        seekBar.setColorStyle(color);
    }

    public void setSeekBarDefaultColor() {
        // emphasisColor stays 0 until doColorUIChange runs, and until then the seek bar's own
        // default colour is used.
        if (emphasisColor != 0) {
            seekBar.setDefaultColorStyle(emphasisColor);
        } else {
            seekBar.setDefaultColorStyle();
        }
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnProgressChangeListener(NumSeekBarListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        // Unlike doColorUIChange, this records no emphasis colour and leaves the seek bar as it
        // is.
        setBackgroundColor(primaryColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        setBackgroundColor(primaryColor);
        seekBar.setDefaultColorStyle(emphasisColor);
    }
}
