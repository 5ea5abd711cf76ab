/*
 * Starts any GifDrawable it is given and stops the one it replaces, so a drawable no longer shown
 * stops scheduling frames.
 */
package com.jb.gosms.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that plays a GifDrawable as soon as it is given one. */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        // Skipped when the same drawable is set again, so it keeps playing from its current time.
        if (old instanceof GifDrawable && old != drawable) {
            ((GifDrawable) old).stop();
        }
        super.setImageDrawable(drawable);
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).start();
        }
    }
}
