/*
 * Wraps one MySeekBar that fills the layout and forwards the listener, the position set from code
 * and the touch query to it. Callers never reach the bar itself.
 */
package com.talsabex.camera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talsabex.camera.ui.MySeekBar;

/** The zoom slider over the preview. */
public class ZoomBarLayout extends FrameLayout {

    private final MySeekBar seekBar;

    public ZoomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new MySeekBar(context, null);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSeekBarChangeListener(MySeekBar.OnValueChangedListener listener) {
        seekBar.setOnValueChangedListener(listener);
    }

    public void updateOffsetByPercent(float percent) {
        seekBar.setPercent(percent);
    }

    /**
     * Lets callers tell whether the user is touching the bar, as MySeekBar reports it.
     */
    public boolean isTouch() {
        return seekBar.isTouch();
    }
}
