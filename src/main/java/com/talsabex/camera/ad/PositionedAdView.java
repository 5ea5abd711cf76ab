/*
 * A RelativeLayout that carries its index in the pager, set by whoever places it there.
 */
package com.talsabex.camera.ad;

import android.content.Context;
import android.widget.RelativeLayout;

/** An ad page of the preview pager that knows its index in the pager. */
public class PositionedAdView extends RelativeLayout {

    /**
     * Stays 0 until setPosition is called.
     */
    private int position;

    public PositionedAdView(Context context) {
        super(context);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
