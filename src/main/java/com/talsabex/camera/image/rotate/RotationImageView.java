/*
 * Displays a picture rotated in quarter turns and mirrored by setting the view's own rotation and
 * scale, and produces the same transformation as a new bitmap. Rotation and flip state live in
 * three fields; every change calls apply to update the view, and setImageDrawable resets them so a
 * new picture starts untransformed. getCurrentBitmap rebuilds the state as a Matrix, mirroring
 * first and rotating second.
 */
package com.talsabex.camera.image.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows the picture turned by quarter turns and mirrored; getCurrentBitmap gives that result. */
public class RotationImageView extends ImageView {

    /**
     * Always within 0..359 after rotate; a multiple of 90 when only 90 or -90 are passed.
     */
    private int degrees;
    private boolean flipH;
    private boolean flipV;

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Resetting here means any new picture drops the previous picture's turns and flips.
        restore();
    }

    /** Turns by 90 (clockwise) or -90. */
    public void rotate(int delta) {
        // Keeps degrees in 0..359 even for negative sums: from 0, rotate(-90) gives ((-90 % 360) +
        // 360) % 360 = 270.
        degrees = ((degrees + delta) % 360 + 360) % 360;
        apply();
    }

    public void flipHorizontal() {
        flipH = !flipH;
        apply();
    }

    public void flipVertical() {
        flipV = !flipV;
        apply();
    }

    /**
     * True if any turn or flip is in effect; two opposite turns bring degrees back to 0 and count
     * as unchanged.
     */
    public boolean isChanged() {
        return degrees != 0 || flipH || flipV;
    }

    /** Back to the picture as it is. */
    public void restore() {
        degrees = 0;
        flipH = false;
        flipV = false;
        apply();
    }

    private Matrix transform() {
        Matrix m = new Matrix();
        // A negative scale on an axis mirrors across it; applying it before the rotation matches
        // the order used on the view.
        m.postScale(flipH ? -1 : 1, flipV ? -1 : 1);
        m.postRotate(degrees);
        return m;
    }

    private void apply() {
        // The view itself is rotated and scaled, so the drawable's pixels are untouched until
        // getCurrentBitmap.
        setRotation(degrees);
        setScaleX(flipH ? -1 : 1);
        setScaleY(flipV ? -1 : 1);
        // On a quarter turn the picture's width and height swap on screen; before layout the width
        // is 0, so this correction waits for the next apply.
        if (degrees % 180 != 0 && getDrawable() != null && getWidth() > 0) {
            float w = getDrawable().getIntrinsicWidth();
            float h = getDrawable().getIntrinsicHeight();
            // Ratio of the fit with swapped sides to the normal fit: in a 1000x500 view with a
            // 400x200 picture, min(1000/200, 500/400) = 1.25 over min(1000/400, 500/200) = 2.5
            // gives 0.5.
            float fit = Math.min(getWidth() / h, getHeight() / w) / Math.min(getWidth() / w, getHeight() / h);
            // Multiplying the current scale keeps a negative sign, so mirroring survives the fit.
            setScaleX(getScaleX() * fit);
            setScaleY(getScaleY() * fit);
        }
    }

    /** The picture turned and mirrored as shown; null without a picture. */
    public Bitmap getCurrentBitmap() {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        // The resulting bitmap has the transformed bounds, e.g. 200x400 for a 400x200 picture at
        // 90 degrees; filter true smooths the resampled pixels.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), transform(), true);
    }
}
