/*
 * A seek bar fixed to 0..100 that, while pressed, draws its current value above the thumb's
 * position, optionally on a background drawable. Its one platform listener forwards every event to
 * a NumSeekBarListener, with this bar as the source. The track is a background layer under a fill
 * that is clipped from the left. The fill and thumb can be tinted to one colour or returned to
 * their own colours.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

/** A 0..100 seek bar that shows its value over the thumb, in the theme's colours. */
public class CustomNumSeekBar extends SeekBar {

    private NumSeekBarListener listener;
    private boolean showText = true;
    private Drawable numBg;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable progressBg;

    public CustomNumSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFFFFFFFF);
        // The platform listener is installed once through super, so the NumSeekBarListener
        // overload below only swaps the target; each callback does nothing while no listener is
        // set.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(CustomNumSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(CustomNumSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(CustomNumSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(NumSeekBarListener listener) {
        this.listener = listener;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setNumBgDrawable(Drawable drawable) {
        numBg = drawable;
        invalidate();
    }

    public void setThumbDrawable(Drawable drawable) {
        setThumb(drawable);
    }

    /**
     * Only read by setProgressFillDrawable, so it must be called before that to take effect; it
     * does not redraw.
     */
    public void setProgressBgDrawable(Drawable drawable) {
        progressBg = drawable;
    }

    /** The filled part of the track; the background set by setProgressBgDrawable goes under it. */
    public void setProgressFillDrawable(Drawable drawable) {
        // Without a set background, a mutated copy of the fill itself serves as the track, so the
        // two layers do not share drawable state.
        Drawable bg = progressBg != null ? progressBg : drawable.getConstantState().newDrawable().mutate();
        LayerDrawable layers = new LayerDrawable(new Drawable[] {bg,
                new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        // These ids let the seek bar find the layers; the ClipDrawable shows the fill from the
        // left in proportion to the progress.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
    }

    /** The fill and thumb in {@code color}. */
    public void setColorStyle(int color) {
        if (getProgressDrawable() != null) {
            // SRC_IN keeps each drawable's shape and replaces its colours; the filter is set on
            // the whole layer list, so the background layer takes the colour too.
            getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (getThumb() != null) {
            getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setDefaultColorStyle(int emphasisColor) {
        setColorStyle(emphasisColor);
    }

    /** The drawables' own colours. */
    public void setDefaultColorStyle() {
        if (getProgressDrawable() != null) {
            getProgressDrawable().clearColorFilter();
        }
        if (getThumb() != null) {
            getThumb().clearColorFilter();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showText || !isPressed()) {
            return;
        }
        // Worked: width 300, padding 20 each side, progress 50 of 100 gives available 260 and x =
        // 20 + 130 = 150, the centre of the text.
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + available * getProgress() / (float) getMax();
        // The text size doubles as the baseline, so the digits sit just inside the top edge; at 24
        // px the background spans x-24..x+24 and 0..36.
        float y = textPaint.getTextSize();
        if (numBg != null) {
            int half = (int) y;
            numBg.setBounds((int) x - half, 0, (int) x + half, (int) (y * 1.5f));
            numBg.draw(canvas);
        }
        canvas.drawText(String.valueOf(getProgress()), x, y, textPaint);
    }
}
