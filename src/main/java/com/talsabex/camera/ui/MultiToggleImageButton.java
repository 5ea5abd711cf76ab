/*
 * Holds an integer state and shows the image resource at that index of imageIds.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that shows one image per state. The owner sets the state; a click does not
 * change it.
 */
public class MultiToggleImageButton extends ImageButton {

    private int[] imageIds;
    private int state;

    public MultiToggleImageButton(Context context) {
        super(context);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The images of the states, in state order. */
    public void overrideImageIds(int[] ids) {
        imageIds = ids;
        // Re-applies the current state so that the new images show at once.
        setState(state);
    }

    public void setState(int state) {
        // The state is stored even when it is out of range or no images are set; the image then
        // stays as it was until a valid state is shown.
        this.state = state;
        if (imageIds != null && state >= 0 && state < imageIds.length) {
            setImageResource(imageIds[state]);
        }
    }

    public int getState() {
        return state;
    }
}
