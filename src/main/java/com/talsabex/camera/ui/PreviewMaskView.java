/*
 * Resizes itself by changing one dimension of its layout params and setting them back, which
 * requests a new layout at the new size.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One of the four bands that cover the preview outside the chosen ratio. Its width or height is
 * animated through the "layoutWidth" / "layoutHeight" properties.
 */
public class PreviewMaskView extends View {

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutWidth(int width) {
        // The view must already have layout params (it must be in a layout), or params is null
        // here.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    public void setLayoutHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
