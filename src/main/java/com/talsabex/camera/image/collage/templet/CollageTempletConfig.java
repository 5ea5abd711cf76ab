/*
 * Builds the classic collage layouts once, when the class loads, from fixed spec strings and
 * publishes them in a SparseArray keyed by picture count. Row i of the data holds the layouts for
 * i + 1 pictures, so each spec in that row has i + 1 cells.
 */
package com.talsabex.camera.image.collage.templet;

import android.util.SparseArray;

import java.util.ArrayList;

/** The classic collage layouts for 1 to 9 pictures, by picture count. */
public class CollageTempletConfig {

    /**
     * Each string is one layout in CollageTemplet's format. The first row's second layout, "1 1 10
     * 10", leaves a one-unit border around a single picture.
     */
    private static final String[][] DATA = {
            {"0 0 12 12", "1 1 10 10"},
            {"0 0 6 12,6 0 6 12", "0 0 12 6,0 6 12 6", "0 0 8 12,8 0 4 12", "0 0 12 8,0 8 12 4"},
            {"0 0 4 12,4 0 4 12,8 0 4 12", "0 0 12 4,0 4 12 4,0 8 12 4", "0 0 6 12,6 0 6 6,6 6 6 6",
                    "0 0 12 6,0 6 6 6,6 6 6 6"},
            {"0 0 6 6,6 0 6 6,0 6 6 6,6 6 6 6", "0 0 3 12,3 0 3 12,6 0 3 12,9 0 3 12",
                    "0 0 12 6,0 6 4 6,4 6 4 6,8 6 4 6", "0 0 6 12,6 0 6 4,6 4 6 4,6 8 6 4"},
            {"0 0 6 6,6 0 6 6,0 6 4 6,4 6 4 6,8 6 4 6", "0 0 4 6,4 0 4 6,8 0 4 6,0 6 6 6,6 6 6 6",
                    "0 0 6 12,6 0 6 3,6 3 6 3,6 6 6 3,6 9 6 3"},
            {"0 0 4 6,4 0 4 6,8 0 4 6,0 6 4 6,4 6 4 6,8 6 4 6", "0 0 6 4,6 0 6 4,0 4 6 4,6 4 6 4,0 8 6 4,6 8 6 4",
                    "0 0 8 8,8 0 4 4,8 4 4 4,0 8 4 4,4 8 4 4,8 8 4 4"},
            {"0 0 4 4,4 0 4 4,8 0 4 4,0 4 6 4,6 4 6 4,0 8 6 4,6 8 6 4",
                    "0 0 12 6,0 6 4 3,4 6 4 3,8 6 4 3,0 9 4 3,4 9 4 3,8 9 4 3"},
            {"0 0 6 3,6 0 6 3,0 3 6 3,6 3 6 3,0 6 6 3,6 6 6 3,0 9 6 3,6 9 6 3",
                    "0 0 3 6,3 0 3 6,6 0 3 6,9 0 3 6,0 6 3 6,3 6 3 6,6 6 3 6,9 6 3 6"},
            {"0 0 4 4,4 0 4 4,8 0 4 4,0 4 4 4,4 4 4 4,8 4 4 4,0 8 4 4,4 8 4 4,8 8 4 4",
                    "0 0 6 6,6 0 6 3,6 3 6 3,0 6 4 3,4 6 4 3,8 6 4 3,0 9 4 3,4 9 4 3,8 9 4 3"}};

    /**
     * Keys 1..9 only; get for any other count returns null. The lists are shared and can be
     * changed.
     */
    public static final SparseArray<ArrayList<CollageTemplet>> TEMPLETS = new SparseArray<ArrayList<CollageTemplet>>();

    static {
        for (int i = 0; i < DATA.length; i++) {
            ArrayList<CollageTemplet> list = new ArrayList<CollageTemplet>();
            for (String spec : DATA[i]) {
                list.add(new CollageTemplet(spec));
            }
            // i + 1 turns the row index into the picture count.
            TEMPLETS.put(i + 1, list);
        }
    }
}
