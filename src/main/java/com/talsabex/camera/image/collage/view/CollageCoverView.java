package com.talsabex.camera.image.collage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talsabex.camera.image.collage.util.CollageCoverListener;

/**
 * The lifted cell's picture floating over the screen while it is dragged. Rects are in screen
 * coordinates; the cover grows from the cell to its lifted place, follows the finger, and goes
 * back (or just goes) when dropped.
 */
public class CollageCoverView extends ImageView {

    private static final long DURATION = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final RectF original = new RectF();
    private Bitmap bitmap;
    private float addX;
    private float addY;
    private boolean show;
    private ValueAnimator animator;
    private CollageCoverListener listener;

    public CollageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CollageCoverListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public boolean isShow() {
        return show;
    }

    /** Grows the cover from start to end; original is where it goes back to. */
    public void startShowAnimation(RectF start, RectF end, RectF original) {
        this.original.set(original);
        addX = 0;
        addY = 0;
        setShow(true);
        animate(start, end, false);
    }

    public void setAddMargin(float dx, float dy) {
        addX = dx;
        addY = dy;
        invalidate();
    }

    public void setShow(boolean show) {
        if (animator != null) {
            animator.cancel();
        }
        this.show = show;
        invalidate();
        if (listener != null) {
            listener.onCoverStateChanged(show);
        }
    }

    /** Moves the cover back to its cell, then hides it. */
    public void startGoneAnimation() {
        RectF from = new RectF(rect);
        from.offset(addX, addY);
        addX = 0;
        addY = 0;
        animate(from, new RectF(original), true);
    }

    private void animate(final RectF from, final RectF to, final boolean hideAtEnd) {
        if (animator != null) {
            animator.cancel();
        }
        rect.set(from);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                rect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        if (hideAtEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        animator = null;
                        setShow(false);
                    }
                }
            });
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF r = new RectF(rect);
        r.offset(addX - location[0], addY - location[1]);
        canvas.drawBitmap(bitmap, null, r, paint);
    }
}
