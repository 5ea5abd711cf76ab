/*
 * Sets a sans-serif typeface of normal weight in the constructor that takes attributes, so every
 * instance inflated from a layout uses it whatever the attributes say.
 */
package com.talsabex.camera.community.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in Roboto Regular (the tab titles). */
public class CustomizedRobotoRegularTextView extends TextView {

    public CustomizedRobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
