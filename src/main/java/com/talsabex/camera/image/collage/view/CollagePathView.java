package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talsabex.camera.image.collage.CollageViewCallback;
import com.talsabex.camera.image.collage.templet.CollageTemplet;

/**
 * One cell of a collage: its picture cropped to the cell's rounded shape, turned and mirrored as
 * asked. A tap selects it (the host shows the cell menu); a long press lifts it so that it can be
 * dropped on another cell to swap the two pictures.
 */
public class CollagePathView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private int degrees;
    private boolean flipped;
    private int templetFlip;
    private float radius;
    private boolean selectedState;
    private boolean inChange;
    private boolean dragging;
    private boolean moved;
    private float downX;
    private float downY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            CollageViewCallback callback = callback();
            if (callback == null) {
                return;
            }
            dragging = true;
            owner().cancelSelectEdit();
            callback.closePopView();
            getParent().requestDisallowInterceptTouchEvent(true);
            showCover(callback, getLeft() + downX, getTop() + downY);
        }
    };

    public CollagePathView(Context context) {
        super(context);
    }

    void bind(Bitmap bitmap, int templetFlip) {
        this.bitmap = bitmap;
        this.templetFlip = templetFlip;
        invalidate();
    }

    /** Shows another picture in the cell (a filter preview) without storing it. */
    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setRadius(float radius) {
        this.radius = radius;
    }

    void rotate(int deg) {
        degrees = ((degrees + (flipped ? -deg : deg)) % 360 + 360) % 360;
        invalidate();
    }

    void flip() {
        flipped = !flipped;
        invalidate();
    }

    /** Swaps the way the two cells turn their pictures (the pictures move with the layout's list). */
    void swapTurn(CollagePathView other) {
        int d = degrees;
        degrees = other.degrees;
        other.degrees = d;
        boolean f = flipped;
        flipped = other.flipped;
        other.flipped = f;
    }

    void setSelectedState(boolean selected) {
        selectedState = selected;
        invalidate();
    }

    void setInChange(boolean inChange) {
        if (this.inChange != inChange) {
            this.inChange = inChange;
            invalidate();
        }
    }

    private CollageRelativeLayout owner() {
        return (CollageRelativeLayout) getParent();
    }

    private CollageViewCallback callback() {
        return getContext() instanceof CollageViewCallback ? (CollageViewCallback) getContext() : null;
    }

    protected void showPop(CollageViewCallback callback) {
        callback.showPopView(this);
    }

    protected void showCover(CollageViewCallback callback, float x, float y) {
        callback.showCollageCover(this, null, x, y);
    }

    /** The picture as the cell shows it, at most maxSize pixels on its longer side. */
    public Bitmap getCurrentBitmap(int maxSize) {
        int w = getWidth();
        int h = getHeight();
        if (bitmap == null || w <= 0 || h <= 0) {
            return null;
        }
        float scale = Math.min(1f, maxSize / (float) Math.max(w, h));
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, pictureMatrix(w, h), paint);
        return result;
    }

    private Matrix pictureMatrix(int w, int h) {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postTranslate(-bw / 2, -bh / 2);
        m.postRotate(degrees);
        boolean mirrorX = flipped ^ (templetFlip & CollageTemplet.FLIP_HORIZONTAL) != 0;
        boolean mirrorY = (templetFlip & CollageTemplet.FLIP_VERTICAL) != 0;
        m.postScale(mirrorX ? -1 : 1, mirrorY ? -1 : 1);
        boolean turned = degrees % 180 != 0;
        float s = Math.max(w / (turned ? bh : bw), h / (turned ? bw : bh));
        m.postScale(s, s);
        m.postTranslate(w / 2f, h / 2f);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, pictureMatrix(w, h), paint);
        }
        if (inChange) {
            canvas.drawColor(0x66000000);
        }
        canvas.restore();
        if (selectedState) {
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
            frame.setColor(parentColor());
            canvas.drawPath(path, frame);
        }
    }

    private int parentColor() {
        return getParent() instanceof CollageRelativeLayout ? owner().getEmphasisColor() : Color.WHITE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CollageRelativeLayout owner = owner();
        if (!owner.isTouchable()) {
            return false;
        }
        float x = getLeft() + event.getX();
        float y = getTop() + event.getY();
        CollageViewCallback callback = callback();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                dragging = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    callback.moveCollageCover(x, y);
                    owner.markDropTarget(this, x, y);
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragging) {
                    dragging = false;
                    CollagePathView target = owner.cellAt(x, y);
                    owner.setAllViewNotInChange();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && target != null && target != this) {
                        owner.swap(this, target);
                        callback.closeCollageCoverAndChangeBitmap();
                    } else {
                        callback.closeCollageCover();
                    }
                } else if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    owner.select(this);
                    if (callback != null) {
                        showPop(callback);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
