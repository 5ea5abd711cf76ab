/*
 * A bare View subclass that adds nothing to View beyond its constructor.
 */
package com.talsabex.camera.view;

import android.content.Context;
import android.view.View;

/** A seasonal decoration that can be dragged over the camera page; the page never adds one. */
public class ChristmasDragView extends View {

    public ChristmasDragView(Context context) {
        super(context);
    }
}
