/*
 * An ImageView cell that center-crops its thumbnail inside a 2-pixel padding and remembers the
 * bean it shows. bind tints checked beans with a color filter and clears it otherwise. onDraw
 * paints a white circle at the center of video cells, its radius an eighth of the width.
 */
package com.talsabex.camera.gallery.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.talsabex.camera.image.MediaTypeChecker;

/**
 * One thumbnail cell of a grid: a check shade when checked, a mark on videos.
 */
public class GalleryItem extends ImageView {

    /**
     * Shared by all cells; onDraw sets its color each time before drawing.
     */
    private static final Paint MARK = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ThumbnailBean bean;

    public GalleryItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setPadding(2, 2, 2, 2);
    }

    public ThumbnailBean getBean() {
        return bean;
    }

    public void bind(ThumbnailBean bean, boolean checked) {
        this.bean = bean;
        if (checked) {
            setColorFilter(0x8833B5E5);
        } else {
            clearColorFilter();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bean != null && MediaTypeChecker.isVideo(bean.getType())) {
            MARK.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 8f, MARK);
        }
    }
}
