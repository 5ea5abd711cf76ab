/*
 * Lets the preview lock the pager in place: with paging off, both touch hooks return false, so
 * swipes neither start nor continue and the pages keep the events.
 */
package com.talsabex.camera.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The preview's pager; with paging off it does not swipe. */
public class PreViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public PreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit skips the pager's own gesture handling entirely while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
