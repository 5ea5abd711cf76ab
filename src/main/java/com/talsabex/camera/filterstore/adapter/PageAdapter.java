/*
 * Adds no behaviour and passes its views straight to ViewPagerAdapter.
 */
package com.talsabex.camera.filterstore.adapter;

import android.view.View;

import java.util.ArrayList;

/** The store's name for {@link ViewPagerAdapter}: pages of a ViewPager made of given views. */
public class PageAdapter extends ViewPagerAdapter {

    public PageAdapter(ArrayList<View> views) {
        super(views);
    }
}
