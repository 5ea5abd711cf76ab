/*
 * Base for preview ad pages: subclasses fill themselves in show and expose their close button
 * through setCloseListener.
 */
package com.talsabex.camera.ad;

import android.content.Context;

/** A preview page that shows one native ad and offers to close it. */
public abstract class IPreviewAdView extends PositionedAdView {

    public IPreviewAdView(Context context) {
        super(context);
    }

    /** Shows the ad of the page's bean. */
    public abstract void show(long id);

    public abstract void setCloseListener(OnClickListener listener);
}
