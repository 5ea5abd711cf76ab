/*
 * Adds nothing to its parent adapter; it only passes the list of page views on to the
 * ViewPagerAdapter constructor.
 */
package com.talsabex.camera.gallery.view;

import android.view.View;

import com.talsabex.camera.filterstore.adapter.ViewPagerAdapter;

import java.util.List;

/** The password pages' name for {@link ViewPagerAdapter}: pages of ready-made views. */
public class PasswordPagerAdapter extends ViewPagerAdapter {

    public PasswordPagerAdapter(List<View> views) {
        super(views);
    }
}
