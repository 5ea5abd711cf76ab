/*
 * Turns on the horizontal fading edges and sets their length to 24 dp, e.g. 72 px at density 3.0,
 * so content cut off at either side fades out.
 */
package com.jb.gosms.ui.graffito;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A horizontal strip whose faded edges show that more of it lies to that side. */
public class IndicativeHorizontalScrollView extends HorizontalScrollView {

    public IndicativeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength((int) (24 * getResources().getDisplayMetrics().density));
    }
}
