/*
 * Holds one magazine page: the background bitmap, the aspect ratio and the templet whose cells
 * receive the photos. One call, setRatioAndTempletAndBg, sets all of these, and the index given
 * there can be read back later. The overrides keep the cells flush with each other by making
 * spacing and corner rounding zero for every size.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.talsabex.camera.image.collage.templet.CollageTempletEntry;

/** A magazine page: its background picture with the photos in its cells, no spacing or rounding. */
public class MagazineCollageRelativeLayout extends CollageRelativeLayout {

    /**
     * Stays -1 until a page is chosen through setRatioAndTempletAndBg.
     */
    private int templetIndex = -1;

    public MagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatioAndTempletAndBg(float ratio, int index, CollageTempletEntry templet, Bitmap background) {
        // The ratio and background are stored before setTemplet runs, so that call already sees
        // the new ratio.
        this.ratio = ratio;
        templetIndex = index;
        // A null bitmap clears the background instead of wrapping it.
        setBackgroundDrawable(background == null ? null : new BitmapDrawable(getResources(), background));
        setTemplet(templet);
    }

    public int getTempletIndex() {
        return templetIndex;
    }

    @Override
    protected CollagePathView newCell() {
        // Each hole of the page becomes a MagazineChildRectfView, which routes taps to the
        // magazine pop-up and cover.
        return new MagazineChildRectfView(getContext());
    }

    @Override
    protected float spacing(int w, int h) {
        // Zero for every width and height, so the cells touch with no gap between them.
        return 0;
    }

    @Override
    protected float cornerFraction() {
        return 0;
    }
}
