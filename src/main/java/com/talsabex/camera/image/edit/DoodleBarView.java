/*
 * Drives a GraffitoView from a bar of three mode buttons: brush, eraser and mosaic. init builds a
 * row of colour swatches and wires both size seek bars to one stroke-width listener. It also
 * enables the activity's confirm button once the view reports a drawing. setGraffitoView must come
 * before init, since those listeners and the button colouring read it. A mode tap switches the
 * drawing mode, shows or hides the matching popup and recolours the buttons so the active one
 * carries the emphasis colour.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jb.gosms.ui.graffito.GraffitoView;
import com.talsabex.camera.theme.IUIChange;
import com.ygy.mini.two.photo.R;

/**
 * The doodle tool: brush (its popup holds the colours and the size), eraser (its popup holds the
 * size) and mosaic.
 */
public class DoodleBarView extends LinearLayout implements View.OnClickListener, IUIChange {

    private static final int[] COLORS = {0xFFFF0000, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF2196F3, 0xFF9C27B0, 0xFFFFFFFF, 0xFF000000};

    private GraffitoView graffitoView;
    private View brushesPopup;
    private View eraserPopup;
    private final int mosaicType = 1;
    private int emphasisColor = 0xFFFF9800;

    public DoodleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGraffitoView(GraffitoView view) {
        graffitoView = view;
    }

    /**
     * Expects the bar's children and popups to be in place already, since everything is looked up
     * by id.
     */
    public void init() {
        brushesPopup = findViewById(R.id.edit_doodle_brush_popup);
        eraserPopup = findViewById(R.id.edit_doodle_eraser_popup);
        LinearLayout colors = (LinearLayout) findViewById(R.id.edit_doodle_colors);
        // Swatches are 32 dp square with a margin of an eighth of that; at density 2 that is 64 px
        // and 8 px.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    graffitoView.setColor(color);
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            colors.addView(swatch, lp);
        }
        SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both size bars share this mapping: progress 0 gives 4, 50 gives 34, 100 gives
                // 64.
                graffitoView.setStrokeWidth(4 + progress * 0.6f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        ((SeekBar) findViewById(R.id.edit_doodle_brush_size)).setOnSeekBarChangeListener(sizeListener);
        ((SeekBar) eraserPopup).setOnSeekBarChangeListener(sizeListener);
        findViewById(R.id.edit_doodle_brush).setOnClickListener(this);
        findViewById(R.id.edit_doodle_eraser).setOnClickListener(this);
        findViewById(R.id.edit_doodle_mosaic).setOnClickListener(this);
        graffitoView.setOnDrawListener(new Runnable() {
            @Override
            public void run() {
                ((AbsMediaEditActivity) getContext()).setConfirmEnable(true);
            }
        });
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_doodle_brush) {
            // The check reads the mode before setMode: a first tap from another mode only switches
            // to the brush with the popup hidden, the next tap opens it and another closes it.
            setBrushesPopupVisibility(graffitoView.getMode() == GraffitoView.MODE_BRUSH
                    && brushesPopup.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
            setEraserPopupVisibility(View.GONE);
            graffitoView.setMode(GraffitoView.MODE_BRUSH);
        } else if (id == R.id.edit_doodle_eraser) {
            // Same toggle for the eraser; the brush popup is always hidden here, so only one popup
            // shows.
            setEraserPopupVisibility(graffitoView.getMode() == GraffitoView.MODE_ERASER
                    && eraserPopup.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
            setBrushesPopupVisibility(View.GONE);
            graffitoView.setMode(GraffitoView.MODE_ERASER);
        } else {
            graffitoView.setMode(GraffitoView.MODE_MOSAIC);
            setBrushesPopupVisibility(View.GONE);
            setEraserPopupVisibility(View.GONE);
        }
        refresh();
    }

    public View getBrushesPopupView() {
        return brushesPopup;
    }

    public View getEraserPopupView() {
        return eraserPopup;
    }

    public void setBrushesPopupVisibility(int visibility) {
        brushesPopup.setVisibility(visibility);
    }

    public void setEraserPopupVisibility(int visibility) {
        eraserPopup.setVisibility(visibility);
    }

    public int getMosaicType() {
        return mosaicType;
    }

    private void refresh() {
        int[] ids = {R.id.edit_doodle_brush, R.id.edit_doodle_eraser, R.id.edit_doodle_mosaic};
        // A button gets the emphasis colour when getMode() equals its index here, so the order of
        // ids must follow the mode values.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) findViewById(ids[i])).setTextColor(graffitoView.getMode() == i ? emphasisColor : 0xFFFFFFFF);
        }
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        // A theme change can arrive before setGraffitoView or init; then only the colour is
        // stored, and the next refresh uses it.
        if (graffitoView != null && brushesPopup != null) {
            refresh();
        }
    }
}
