package com.talsabex.camera.image.collage.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.talsabex.camera.image.collage.templet.CollageTemplet;

/** A templet's thumbnail: its cells as filled boxes in a frame of its ratio. */
public class CellsDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CollageTemplet templet;
    private float ratio;

    public CellsDrawable(CollageTemplet templet, float ratio, int color) {
        this.templet = templet;
        this.ratio = ratio;
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = Math.min(b.width(), b.height() * ratio);
        float h = w / ratio;
        float left = b.exactCenterX() - w / 2;
        float top = b.exactCenterY() - h / 2;
        for (int i = 0; i < templet.getCount(); i++) {
            RectF unit = templet.getCell(i);
            RectF r = new RectF(left + unit.left * w, top + unit.top * h, left + unit.right * w, top + unit.bottom * h);
            r.inset(2, 2);
            canvas.drawRect(r, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
