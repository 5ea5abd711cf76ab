/*
 * Renders a string into a bitmap that fits it closely and hands that bitmap to the sticker
 * machinery it inherits. Once added, the text is placed, scaled, turned and deleted like any other
 * sticker.
 */
package com.talsabex.camera.image.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.talsabex.camera.image.emoji.CanvasEditEmojiView;

/** Text over the picture, placed, scaled, turned and deleted as stickers are. */
public class CanvasEditTextView extends CanvasEditEmojiView {

    public CanvasEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds {@code text} in {@code color} in the middle of the picture. */
    public void addText(String text, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A fixed size of 96 px; the on-screen size then depends on how the sticker is scaled.
        paint.setTextSize(96);
        paint.setColor(color);
        Rect bounds = new Rect();
        // getTextBounds measures the glyphs relative to the baseline, so top is negative and left
        // may be nonzero.
        paint.getTextBounds(text, 0, text.length(), bounds);
        // An 8 px margin is left on each side. For example, bounds of left 2, top -70, width 200
        // and height 72 give a 216 by 88 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width() + 16), Math.max(1, bounds.height() + 16),
                Bitmap.Config.ARGB_8888);
        // Drawn with the baseline at 8 - top, and the same for the left. In the example the
        // baseline is at x 6 and y 78, so the tallest glyph starts 8 px from the top edge.
        new Canvas(bitmap).drawText(text, 8 - bounds.left, 8 - bounds.top, paint);
        addEmoji(bitmap);
    }
}
