/*
 * A vertical pair of bars for the mirror tool, built in the constructor: TempletBarView on top and
 * BackgroundBarView below, both filling the width. init hands both bars the same
 * CollageBarListener and gives the layout bar its own copy of the template list. It keeps that
 * copy and the starting ratio so that reset can rebuild the layout bar and tell the listener the
 * ratio again. Theme and colour changes are passed straight to both bars.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.util.CollageBarListener;
import com.talsabex.camera.image.collage.util.RatioHelper;
import com.talsabex.camera.image.collage.view.BackgroundBarView;
import com.talsabex.camera.image.collage.view.TempletBarView;
import com.talsabex.camera.theme.IUIChange;

import java.util.ArrayList;
import java.util.List;

/** The mirror tool: the ratios and mirror layouts (TempletBarView), then the backgrounds. */
public class MirrorBarView extends LinearLayout implements IUIChange {

    private final TempletBarView templetBar;
    private final BackgroundBarView backgroundBar;
    private ArrayList<CollageTemplet> templets;
    private RatioHelper.RatioType initialType;
    private CollageBarListener listener;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private Bitmap baseBitmap;

    public MirrorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        templetBar = new TempletBarView(context, null);
        backgroundBar = new BackgroundBarView(context, null);
        addView(templetBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(backgroundBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(List<CollageTemplet> templets, RatioHelper.RatioType type, CollageBarListener listener) {
        // A copy, so later changes to the caller's list do not change what reset restores.
        this.templets = new ArrayList<CollageTemplet>(templets);
        initialType = type;
        this.listener = listener;
        templetBar.init(this.templets, type, listener);
        backgroundBar.init(listener);
    }

    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /** Back to the first layout and the first ratio. */
    public void reset() {
        // This reuses the copy and the ratio kept by init, so reset needs init to have run first.
        templetBar.init(templets, initialType, listener);
        // The listener is told of the ratio directly, so the picture follows the restored first
        // ratio.
        listener.onRatioChanged(initialType);
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        // Both bars get the same colours in the same order.
        templetBar.doThemeChanged(primaryColor, emphasisColor);
        backgroundBar.doThemeChanged(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        templetBar.doColorUIChange(primaryColor, emphasisColor);
        backgroundBar.doColorUIChange(primaryColor, emphasisColor);
    }
}
