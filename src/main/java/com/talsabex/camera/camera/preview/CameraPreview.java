/*
 * Stacks an overlay view over a SurfaceView for the camera and sizes both to the width times the
 * aspect ratio, so the preview stands upright. setGuides stores which guides to show and only
 * redraws the overlay, while setRatio triggers a new layout. The overlay reads the outer fields
 * each time it draws, so no guide state is copied.
 */
package com.talsabex.camera.camera.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The camera preview: the camera's surface, kept at the camera's aspect ratio across the width,
 * with the grid, vignette and tilt-shift guides drawn over it.
 */
public class CameraPreview extends FrameLayout {

    private final SurfaceView surfaceView;
    private final Overlay overlay;
    /**
     * Long side over short side; the default 4:3 holds until setRatio is called.
     */
    private float ratio = 4f / 3f;
    private boolean grid;
    private boolean vignette;
    private int tiltShift;

    public CameraPreview(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new Overlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceHolder getHolder() {
        return surfaceView.getHolder();
    }

    /** Long side over short side of the camera's preview frames. */
    public void setRatio(float ratio) {
        // Zero, negative or unchanged ratios are ignored, which saves a needless layout pass.
        if (ratio > 0 && ratio != this.ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    public void setGuides(boolean grid, boolean vignette, int tiltShift) {
        this.grid = grid;
        this.vignette = vignette;
        this.tiltShift = tiltShift;
        overlay.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width times ratio, and the parent's height is ignored: 1080 wide at 4:3 gives
        // 1440.
        int height = Math.round(width * ratio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private class Overlay extends View {
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            line.setColor(0x99FFFFFF);
            // 2 pixels, not scaled by density.
            line.setStrokeWidth(2);
            line.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            if (grid) {
                // Lines at one and two thirds each way make the rule-of-thirds grid.
                for (int i = 1; i < 3; i++) {
                    canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, line);
                    canvas.drawLine(0, h * i / 3f, w, h * i / 3f, line);
                }
            }
            // RadialGradient needs a positive radius, so nothing is drawn before layout.
            if (vignette && w > 0) {
                // Clear at the centre, darkening to the translucent black end colour at 0.7 of the
                // longer side. On 1080 by 1440 the radius is 1008, beyond the corners 900 pixels
                // away, so even the corners stay short of the full shade.
                shade.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(w, h) * 0.7f,
                        0x00000000, 0xAA000000, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, w, h, shade);
            }
            // 1 draws a circle with a radius of a quarter of the width, and 2 draws a band between
            // 40% and 60% of the height; other values draw nothing.
            if (tiltShift == 1) {
                canvas.drawCircle(w / 2f, h / 2f, w / 4f, line);
            } else if (tiltShift == 2) {
                canvas.drawLine(0, h * 0.4f, w, h * 0.4f, line);
                canvas.drawLine(0, h * 0.6f, w, h * 0.6f, line);
            }
        }
    }
}
