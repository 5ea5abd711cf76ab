/*
 * Chains brightness, contrast, saturation, white balance and sharpen filters into one group on the
 * preview. Each child view of this layout selects one adjustment by its index. A tap puts the
 * group on the preview and opens the inside seek bar at that adjustment's saved value.
 * onProgressChange maps the value to the filter and re-renders the preview. cancelFilter swaps in
 * a plain filter and resets everything to neutral. setAdjustGPUImageView and init must run before
 * any tap.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.imagefilter.filter.GPUImageBrightnessFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageContrastFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilterGroup;
import com.jb.zcamera.imagefilter.filter.GPUImageSaturationFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageSharpenFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;
import com.talsabex.camera.theme.IUIChange;
import com.talsabex.camera.ui.AdjustGPUImageView;

/**
 * The adjust tab: brightness, contrast, saturation, warmth and sharpness. Tapping one opens the
 * inside seek bar at its value (50 leaves the picture as it is); the preview shows all five.
 */
public class AdjustBarView extends LinearLayout implements View.OnClickListener, IUIChange {

    /**
     * The seek position that maps to no change for every filter; see resetValues.
     */
    private static final int NEUTRAL = 50;

    private AdjustGPUImageView gpuImageView;
    private final GPUImageBrightnessFilter brightness = new GPUImageBrightnessFilter();
    private final GPUImageContrastFilter contrast = new GPUImageContrastFilter();
    private final GPUImageSaturationFilter saturation = new GPUImageSaturationFilter();
    private final GPUImageWhiteBalanceFilter warmth = new GPUImageWhiteBalanceFilter();
    private final GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
    private final GPUImageFilterGroup group = new GPUImageFilterGroup();
    /**
     * The saved seek position of each adjustment, indexed the same way as the child views.
     */
    private final int[] progress = new int[5];
    /**
     * -1 means no adjustment is chosen, and seek changes are then ignored.
     */
    private int selected = -1;
    /**
     * The default highlight colour until the theme supplies one.
     */
    private int emphasisColor = 0xFFFF9800;

    public AdjustBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdjustGPUImageView(AdjustGPUImageView view) {
        gpuImageView = view;
    }

    public void init() {
        group.addFilter(brightness);
        group.addFilter(contrast);
        group.addFilter(saturation);
        group.addFilter(warmth);
        group.addFilter(sharpness);
        // A child's tag is its index, and the switch in onProgressChange gives index 0 to
        // brightness, then contrast, saturation, warmth and sharpness. The children must therefore
        // be laid out in that order.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTag(i);
            getChildAt(i).setOnClickListener(this);
        }
        resetValues();
    }

    @Override
    public void onClick(View v) {
        selected = (Integer) v.getTag();
        refreshSelection();
        // The same group is set on every tap, so all five adjustments stay on the preview
        // together, not just the one chosen.
        gpuImageView.setFilter(group);
        ((AbsMediaEditActivity) getContext()).showInsideBottomBarWithProgress(progress[selected]);
    }

    /** The inside seek bar moved to {@code value} for the chosen adjustment. */
    public void onProgressChange(int value) {
        if (selected < 0) {
            return;
        }
        progress[selected] = value;
        // Each value is offset from 50. For example, a value of 75 gives d 25: brightness 0.25,
        // contrast 1.25, saturation 1.5, temperature 6000 and sharpness 2.
        float d = value - NEUTRAL;
        switch (selected) {
            case 0: brightness.setBrightness(d / 100f); break;
            case 1: contrast.setContrast(1f + d / 100f); break;
            // Saturation is scaled from the raw value rather than d, so 0 gives 0, 50 gives 1 and
            // 100 gives 2.
            case 2: saturation.setSaturation(value / 50f); break;
            case 3: warmth.setTemperature(5000f + d * 40f); break;
            default: sharpness.setSharpness(d / 12.5f); break;
        }
        ((AbsMediaEditActivity) getContext()).setConfirmEnable(true);
        gpuImageView.requestRender();
    }

    /** Takes the adjustments off the preview and back to neutral. */
    public void cancelFilter() {
        resetValues();
        selected = -1;
        refreshSelection();
        // Only the preview's filter is replaced. The group keeps its five filters, now at neutral,
        // ready for the next tap.
        gpuImageView.setFilter(new GPUImageFilter());
    }

    private void resetValues() {
        for (int i = 0; i < progress.length; i++) {
            progress[i] = NEUTRAL;
        }
        // These are the settings each filter takes at a value of 50: brightness 0, contrast 1,
        // saturation 1, temperature 5000 and sharpness 0.
        brightness.setBrightness(0f);
        contrast.setContrast(1f);
        saturation.setSaturation(1f);
        warmth.setTemperature(5000f);
        sharpness.setSharpness(0f);
    }

    private void refreshSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? emphasisColor : 0xFFFFFFFF);
        }
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        refreshSelection();
    }
}
