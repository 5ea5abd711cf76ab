/*
 * One pager page for a large picture: an ImageItemView with a full-size TileImageView as its
 * child. getImageView hands that child out for setup, and recycle clears it so ViewRecycler can
 * give the page to another picture.
 */
package com.talsabex.camera.image.gl;

import android.content.Context;
import android.view.ViewGroup;

import com.talsabex.camera.image.ImageItemView;

/** A large-image page: the tiled picture over the display view's thumbnail. */
public class TiledBitmapView extends ImageItemView {

    private final TileImageView imageView;

    public TiledBitmapView(Context context) {
        super(context);
        imageView = new TileImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TileImageView getImageView() {
        return imageView;
    }

    public void recycle() {
        imageView.recycle();
    }
}
