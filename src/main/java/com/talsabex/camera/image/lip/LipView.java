/*
 * A Color_view whose colour calls set the opacity first. setOpacity does not redraw, so the create
 * or changeColor that follows applies it to every stroke.
 */
package com.talsabex.camera.image.lip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.talsabex.camera.image.hair.Color_view;

/** Lip colour: painted as the hair colour is, each colour with its own opacity (its param). */
public class LipView extends Color_view {

    public LipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void create(Bitmap bitmap, int color, int opacity) {
        setOpacity(opacity);
        create(bitmap, color);
    }

    public void changeColor(int color, int opacity) {
        setOpacity(opacity);
        changeColor(color);
    }
}
