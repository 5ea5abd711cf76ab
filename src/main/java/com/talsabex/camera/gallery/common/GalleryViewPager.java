/*
 * Turns paging on and off at runtime. While canScroll is false, both touch hooks return false, so
 * the pager neither takes a gesture from its children nor pages with it.
 */
package com.talsabex.camera.gallery.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The tab pager; swiping is switched off while a long-press preview is up.
 */
public class GalleryViewPager extends ViewPager {

    private boolean canScroll = true;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with scrolling off ViewPager never sees the event and cannot
        // start a drag.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
