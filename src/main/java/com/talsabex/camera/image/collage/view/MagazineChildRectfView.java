/*
 * Supplies the cell view of a magazine page, so that a tap on a photo hole is routed to the host
 * callback as the magazine version of the pop-up and the cover.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;

import com.talsabex.camera.image.collage.CollageViewCallback;

/** One photo hole of a magazine page. */
public class MagazineChildRectfView extends CollagePathView {

    public MagazineChildRectfView(Context context) {
        super(context);
    }

    @Override
    protected void showPop(CollageViewCallback callback) {
        callback.showPopView(this);
    }

    @Override
    protected void showCover(CollageViewCallback callback, float x, float y) {
        // The first argument is always null here, so the callback gets only this cell and the
        // touch point for the cover.
        callback.showCollageCover(null, this, x, y);
    }
}
