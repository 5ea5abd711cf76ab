/*
 * Builds the magazine pages once, when the class loads, keyed by picture count like the classic
 * layouts. Every page is 3:4, and each cell keeps at least a one-unit margin inside the 12 x 12
 * grid.
 */
package com.talsabex.camera.image.collage.templet;

import android.util.SparseArray;

import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/** The magazine pages for 1 to 9 pictures, by picture count. */
public class CollageTemplets {

    private static final String[][] DATA = {
            {"1 1 10 8", "2 3 8 8"},
            {"1 1 10 5,1 6 10 5", "1 2 5 8,6 2 5 8"},
            {"1 1 10 5,1 6 5 5,6 6 5 5", "1 1 5 10,6 1 5 5,6 6 5 5"},
            {"1 1 5 5,6 1 5 5,1 6 5 5,6 6 5 5", "1 1 10 4,1 5 3 6,4 5 4 6,8 5 3 6"},
            {"1 1 5 5,6 1 5 5,1 6 3 5,4 6 4 5,8 6 3 5"},
            {"1 1 3 5,4 1 4 5,8 1 3 5,1 6 3 5,4 6 4 5,8 6 3 5"},
            {"1 1 10 4,1 5 3 3,4 5 4 3,8 5 3 3,1 8 3 3,4 8 4 3,8 8 3 3"},
            {"1 1 5 2,6 1 5 2,1 3 5 3,6 3 5 3,1 6 5 3,6 6 5 3,1 9 5 2,6 9 5 2"},
            {"1 1 3 3,4 1 4 3,8 1 3 3,1 4 3 4,4 4 4 4,8 4 3 4,1 8 3 3,4 8 4 3,8 8 3 3"}};

    private static final int[] BACKGROUNDS = {R.drawable.collage_magazine_bg_1, R.drawable.collage_magazine_bg_2};

    public static final SparseArray<ArrayList<CollageTempletEntry>> templetGroups =
            new SparseArray<ArrayList<CollageTempletEntry>>();

    static {
        for (int i = 0; i < DATA.length; i++) {
            ArrayList<CollageTempletEntry> list = new ArrayList<CollageTempletEntry>();
            for (int j = 0; j < DATA[i].length; j++) {
                // Backgrounds alternate with (i + j) % 2. Count 1's first page gets the first
                // background and its second page the other; count 2's first page starts on the
                // second background.
                list.add(new CollageTempletEntry(3f / 4, BACKGROUNDS[(i + j) % BACKGROUNDS.length], DATA[i][j]));
            }
            templetGroups.put(i + 1, list);
        }
    }
}
