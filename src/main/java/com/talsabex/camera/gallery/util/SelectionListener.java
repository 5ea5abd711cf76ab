/*
 * Callbacks a tab's selection sends its host as select mode and the checked and video counts
 * change.
 */
package com.talsabex.camera.gallery.util;

/**
 * What a gallery tab tells its host about checked items.
 */
public interface SelectionListener {

    void onSelectModeChanged(boolean select);

    void onVideoCountChanged(boolean increase, int total);

    void onCheckedCountChanged(boolean increase, int total);

    void onCheckModeChanged(boolean checkMode);
}
