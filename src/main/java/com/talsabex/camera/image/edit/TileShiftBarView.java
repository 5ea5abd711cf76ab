/*
 * Switches the preview between two blur filters, radial and linear. Both filters are kept, and
 * each gets the same strength. A click on either mode button sets that filter on the
 * AdjustGPUImageView, pushes the current strength into both filters and shows the host's inside
 * seek bar at that strength. The seek bar then drives onProgressChange. cancel puts a plain filter
 * back and restores the default strength. refresh colours each mode button by asking the image
 * view which blur is on.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageSelectiveBlurFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageTiltShiftFilter;
import com.talsabex.camera.theme.IUIChange;
import com.talsabex.camera.ui.AdjustGPUImageView;
import com.ygy.mini.two.photo.R;

/** The blur tool: radial or linear tilt-shift on the preview; the inside seek bar sets the blur. */
public class TileShiftBarView extends LinearLayout implements View.OnClickListener, IUIChange {

    /**
     * 25 gives a blur size of 25 / 25 = 1.0.
     */
    private static final int DEFAULT_BLUR = 25;

    private AdjustGPUImageView gpuImageView;
    private final GPUImageSelectiveBlurFilter radial = new GPUImageSelectiveBlurFilter();
    private final GPUImageTiltShiftFilter linear = new GPUImageTiltShiftFilter();
    /**
     * Kept across mode switches, so changing mode keeps the strength set.
     */
    private int blur = DEFAULT_BLUR;
    private int emphasisColor = 0xFFFF9800;

    public TileShiftBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdjustGPUImageView(AdjustGPUImageView view) {
        gpuImageView = view;
    }

    public void init() {
        findViewById(R.id.edit_blur_radial).setOnClickListener(this);
        findViewById(R.id.edit_blur_linear).setOnClickListener(this);
        refresh();
    }

    @Override
    public void onClick(View v) {
        gpuImageView.setFilter(v.getId() == R.id.edit_blur_radial ? radial : linear);
        // Pushes the kept strength into both filters and redraws with the newly set filter.
        onProgressChange(blur);
        refresh();
        ((AbsMediaEditActivity) getContext()).showInsideBottomBarWithProgress(blur);
    }

    /** The blur strength, 0..100. */
    public void onProgressChange(int progress) {
        blur = progress;
        // Progress maps linearly onto blur size: 0 gives 0, 50 gives 2 and 100 gives 4. Both
        // filters are updated, so either one is ready when it is chosen.
        radial.setBlurSize(progress / 25f);
        linear.setBlurSize(progress / 25f);
        // Filter changes show only after a new render.
        gpuImageView.requestRender();
    }

    /** Takes the blur off the preview. */
    public void cancel() {
        blur = DEFAULT_BLUR;
        // A plain GPUImageFilter leaves the preview without blur, so refresh then shows both
        // buttons in white.
        gpuImageView.setFilter(new GPUImageFilter());
        refresh();
    }

    /**
     * The button colours follow the image view's state, not a field here, so they stay right after
     * cancel or an outside filter change.
     */
    private void refresh() {
        ((TextView) findViewById(R.id.edit_blur_radial)).setTextColor(
                gpuImageView.isSelectiveBlurEnable() ? emphasisColor : 0xFFFFFFFF);
        ((TextView) findViewById(R.id.edit_blur_linear)).setTextColor(
                gpuImageView.isTiltShiftEnable() ? emphasisColor : 0xFFFFFFFF);
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        // refresh reads gpuImageView, which may not be set yet when the theme arrives.
        if (gpuImageView != null) {
            refresh();
        }
    }
}
