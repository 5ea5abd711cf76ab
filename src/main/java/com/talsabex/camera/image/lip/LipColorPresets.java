/*
 * Builds the lip swatches from a table of pairs, colour first and opacity percent second.
 */
package com.talsabex.camera.image.lip;

import java.util.ArrayList;
import java.util.List;

/** The lip colours offered, each with its opacity, the first one chosen when the tool opens. */
public class LipColorPresets {

    private static final int[][] COLORS = {{0xffd0314f, 60}, {0xffe0566e, 50}, {0xffb5122e, 70},
            {0xfff07a8a, 45}, {0xff9c2a3f, 65}, {0xffe86a3c, 55}, {0xff7a1f5c, 60}};

    public static List<LipColorItem> getColorItems() {
        List<LipColorItem> items = new ArrayList<LipColorItem>();
        // c[0] becomes the colour and c[1] the param. Each call makes a new list, in table order.
        for (int[] c : COLORS) {
            items.add(new LipColorItem(c[0], c[1]));
        }
        return items;
    }
}
