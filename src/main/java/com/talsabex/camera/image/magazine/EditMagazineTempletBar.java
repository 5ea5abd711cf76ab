/*
 * The editor's magazine templet bar, tied to one EditMagazineCollageRelativeLayout.
 * setMagazineView must come before init, because init hands the page the editing activity's source
 * bitmap before the inherited setup runs. onDestroy frees the page only when asked to.
 */
package com.talsabex.camera.image.magazine;

import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.image.collage.util.MagazineBitmapListener;
import com.talsabex.camera.image.collage.view.MagazineTempletBar;
import com.talsabex.camera.image.edit.AbsMediaEditActivity;

/** The editor's magazine tool: the pages for one picture. */
public class EditMagazineTempletBar extends MagazineTempletBar {

    private EditMagazineCollageRelativeLayout magazineView;

    public EditMagazineTempletBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagazineView(EditMagazineCollageRelativeLayout magazineView) {
        this.magazineView = magazineView;
        super.setMagazineView(magazineView);
    }

    /** The page gets the picture first, so that the pages for one picture are listed. */
    @Override
    public void init(MagazineBitmapListener listener) {
        // The bar's context must be an AbsMediaEditActivity, or the cast throws
        // ClassCastException. Without a prior setMagazineView, magazineView is null and this line
        // throws before super.init.
        magazineView.setSourceBitmap(((AbsMediaEditActivity) getContext()).getSrcBitmap());
        super.init(listener);
    }

    /** The tool closed; {@code releaseAll}: the screen closes and the page lets its pictures go. */
    public void onDestroy(boolean releaseAll) {
        // With false, the page and its pictures are kept.
        if (releaseAll) {
            magazineView.destroy();
        }
    }
}
