/*
 * Holds a static table from each primary colour to its emphasis colours, filled once at class
 * load; callers look up positions in it, and ThemeSettings draws random pairs from it.
 */
package com.talsabex.camera.theme;

import android.util.SparseArray;

/**
 * The default theme's colour choices: each primary colour with the four emphasis colours that
 * go with it. The first pair is the app's default (R.color.default_primary_color and
 * default_emphasis_color).
 */
public class ThemeColors {

    /**
     * SparseArray keeps its keys in ascending int order, not in the order of the add calls, and
     * these colours with full alpha are negative ints; positions from indexOfPrimary and keyAt
     * follow that sorted order.
     */
    public static final SparseArray<int[]> colorSets = new SparseArray<int[]>();

    static {
        add(0xFF1E88E5, 0xFFFF9800, 0xFFE91E63, 0xFF009688, 0xFF673AB7);
        add(0xFF212121, 0xFF00ACC1, 0xFFFF5722, 0xFFE91E63, 0xFF4CAF50);
        add(0xFFE53935, 0xFF3F51B5, 0xFF009688, 0xFFFF9800, 0xFF607D8B);
        add(0xFFD81B60, 0xFF00ACC1, 0xFF673AB7, 0xFFFF9800, 0xFF4CAF50);
        add(0xFF8E24AA, 0xFFFF9800, 0xFF009688, 0xFFE91E63, 0xFF2196F3);
        add(0xFF3949AB, 0xFFE91E63, 0xFFFF9800, 0xFF00ACC1, 0xFF4CAF50);
        add(0xFF00897B, 0xFFFF5722, 0xFFE91E63, 0xFF3F51B5, 0xFF795548);
        add(0xFF43A047, 0xFFE91E63, 0xFFFF9800, 0xFF2196F3, 0xFF673AB7);
        add(0xFFF4511E, 0xFF2196F3, 0xFF009688, 0xFF673AB7, 0xFF607D8B);
        add(0xFF6D4C41, 0xFFFF9800, 0xFF4CAF50, 0xFF00ACC1, 0xFFE91E63);
    }

    private static void add(int primary, int... emphasis) {
        // put replaces any earlier set with the same primary, so each primary must appear only
        // once.
        colorSets.put(primary, emphasis);
    }

    /** The position of the primary colour among the choices, -1 if it is none of them. */
    public static int indexOfPrimary(int primaryColor) {
        return colorSets.indexOfKey(primaryColor);
    }

    /** The position of the emphasis colour in the primary colour's set, -1 if not there. */
    public static int indexOfEmphasis(int primaryColor, int emphasisColor) {
        int[] emphasis = colorSets.get(primaryColor);
        if (emphasis != null) {
            // The first match wins: indexOfEmphasis(0xFF1E88E5, 0xFFE91E63) returns 1, and an
            // unknown primary returns -1 without any scan.
            for (int i = 0; i < emphasis.length; i++) {
                if (emphasis[i] == emphasisColor) {
                    return i;
                }
            }
        }
        return -1;
    }
}
