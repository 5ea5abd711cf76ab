/*
 * Keeps the checked items of the open album in step with the fragment's list. setSelection
 * rebuilds the selection from a range of list positions, and onSelectModeChanged passes mode
 * changes to the inherited handler.
 */
package com.talsabex.camera.gallery.other;

import com.talsabex.camera.gallery.common.SelectionHandler;
import com.talsabex.camera.gallery.util.SelectionListener;

/**
 * The checked items of the open album in the other-albums tab.
 */
public class OtherSelectionController extends SelectionHandler {

    private final OtherGalleryFragment fragment;

    OtherSelectionController(SelectionListener listener, Runnable onChange, OtherGalleryFragment fragment) {
        super(listener, onChange);
        this.fragment = fragment;
    }

    /** Checks the album's items from start to end; (0, -1) leaves none checked. */
    public void setSelection(int start, int end) {
        // The selection is cleared first, so the toggles start from nothing. The loop stops at the
        // fragment's item count: with 3 items, (2, 4) toggles only position 2, and (0, -1) never
        // enters the loop.
        clear();
        for (int i = start; i <= end && i < fragment.getTotalCount(); i++) {
            toggle(fragment.itemAt(i));
        }
    }

    public void onSelectModeChanged(boolean select) {
        setSelectMode(select);
    }
}
