/*
 * Pools TiledBitmapView pages for the large-image pager. obtainTiledView takes a free page or
 * makes a new one, then marks it in use. recycleViews clears every in-use page that has been
 * detached from its parent and moves it back to the free list.
 */
package com.talsabex.camera.image.gl;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Reuses the large-image pages that have left the pager. */
public class ViewRecycler {

    private final List<TiledBitmapView> inUse = new ArrayList<TiledBitmapView>();
    private final List<TiledBitmapView> free = new ArrayList<TiledBitmapView>();

    public ViewRecycler(Context context) {
    }

    public TiledBitmapView obtainTiledView(Activity activity) {
        // Taking from the end of the free list avoids shifting the ArrayList.
        TiledBitmapView view = free.isEmpty() ? new TiledBitmapView(activity) : free.remove(free.size() - 1);
        // Set on every hand-out, new or reused, so a page never starts with its display view
        // hidden.
        view.getDisplayView().setVisibility(android.view.View.VISIBLE);
        inUse.add(view);
        return view;
    }

    /** Takes back the pages no longer in the container. */
    public void recycleViews(ViewGroup container, int currentItem) {
        // Walking backwards lets remove(i) run inside the loop without skipping a page. Any page
        // still attached to a parent stays in use; container and currentItem play no part in the
        // choice.
        for (int i = inUse.size() - 1; i >= 0; i--) {
            TiledBitmapView view = inUse.get(i);
            if (view.getParent() == null) {
                inUse.remove(i);
                view.recycle();
                free.add(view);
            }
        }
    }
}
