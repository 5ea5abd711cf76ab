/*
 * Tracks which grid items are checked, in the order they were checked, and reports each change to
 * a SelectionListener and to a redraw Runnable. toggle is the entry point for taps: it adds or
 * removes an item, enters select mode on the first add, and reports the video and total counts.
 * Turning check mode off falls through to leaving select mode, which resets check mode and clears
 * the set, so the states collapse together.
 */
package com.talsabex.camera.gallery.common;

import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.image.MediaTypeChecker;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The checked items of a grid. Check mode makes a tap check an item; the first check starts
 * select mode (the select panel), and leaving select mode drops the checks.
 */
public class SelectionHandler {

    private final SelectionListener listener;
    private final Runnable onChange;
    /**
     * The set keeps check order for getChecked and refuses a second add of the same bean, which is
     * how toggle detects an uncheck.
     */
    private final LinkedHashSet<ThumbnailBean> checked = new LinkedHashSet<ThumbnailBean>();
    private boolean checkMode;
    private boolean selectMode;

    public SelectionHandler(SelectionListener listener, Runnable onChange) {
        this.listener = listener;
        this.onChange = onChange;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        listener.onCheckModeChanged(checkMode);
        if (!checkMode) {
            setSelectMode(false);
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            // Assigned directly, so leaving select mode from here does not fire
            // onCheckModeChanged; only setCheckMode reports check-mode changes.
            checkMode = false;
            clear();
        }
        listener.onSelectModeChanged(selectMode);
    }

    public boolean isChecked(ThumbnailBean bean) {
        return checked.contains(bean);
    }

    public void toggle(ThumbnailBean bean) {
        boolean add = checked.add(bean);
        if (!add) {
            checked.remove(bean);
        }
        if (add && !selectMode) {
            setSelectMode(true);
        }
        // Only toggling a video fires onVideoCountChanged, and videoCount rescans the whole set;
        // e.g. with two videos checked, unchecking one reports (false, 1).
        if (MediaTypeChecker.isVideo(bean.getType())) {
            listener.onVideoCountChanged(add, videoCount());
        }
        listener.onCheckedCountChanged(add, checked.size());
        onChange.run();
    }

    public ArrayList<ThumbnailBean> getChecked() {
        return new ArrayList<ThumbnailBean>(checked);
    }

    /** Drops the checks; the host hears only that no video is checked. */
    public void clear() {
        checked.clear();
        listener.onVideoCountChanged(false, 0);
        onChange.run();
    }

    private int videoCount() {
        int count = 0;
        for (ThumbnailBean bean : checked) {
            if (MediaTypeChecker.isVideo(bean.getType())) {
                count++;
            }
        }
        return count;
    }
}
