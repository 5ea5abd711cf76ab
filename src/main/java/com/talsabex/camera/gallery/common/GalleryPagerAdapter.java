/*
 * Serves a caller-built list of gallery tab fragments to a pager by position; it keeps the list it
 * is given, so the count follows that list.
 */
package com.talsabex.camera.gallery.common;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The three gallery tabs.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<GalleryFragment> fragments;

    public GalleryPagerAdapter(FragmentManager fm, ArrayList<GalleryFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public GalleryFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
