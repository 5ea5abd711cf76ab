/*
 * A SeekBar fixed at a maximum of 100 by the XML constructor, matching the 0..100 progress that
 * Color_view turns into a brush size.
 */
package com.talsabex.camera.image.hair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The brush size bar (0..100) of the hair and lip tools. */
public class CustomSizeSeekBar extends SeekBar {

    public CustomSizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }
}
