/*
 * Parses a cell spec once into fractional rectangles and flip codes, held in parallel arrays
 * indexed by cell.
 */
package com.talsabex.camera.image.collage.templet;

import android.graphics.RectF;

/**
 * The cells of a classic collage (or a mirror picture): rectangles in units of a 12 x 12 grid over
 * the whole picture, written "x y w h" and joined by commas. An optional fifth number mirrors the
 * cell's picture: 1 left-right, 2 upside down, 3 both.
 */
public class CollageTemplet {

    public static final int FLIP_HORIZONTAL = 1;
    public static final int FLIP_VERTICAL = 2;

    /**
     * Dividing by 12 turns grid units into fractions: "6 0 6 12" becomes left 0.5, top 0, right 1,
     * bottom 1.
     */
    private static final float GRID = 12f;

    private final RectF[] cells;
    private final int[] flips;

    public CollageTemplet(String spec) {
        String[] parts = spec.split(",");
        cells = new RectF[parts.length];
        flips = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // The numbers must be separated by single spaces. An extra space, a non-integer or a
            // missing number throws during construction.
            String[] n = parts[i].trim().split(" ");
            float x = Integer.parseInt(n[0]) / GRID;
            float y = Integer.parseInt(n[1]) / GRID;
            cells[i] = new RectF(x, y, x + Integer.parseInt(n[2]) / GRID, y + Integer.parseInt(n[3]) / GRID);
            flips[i] = n.length > 4 ? Integer.parseInt(n[4]) : 0;
        }
    }

    public int getCount() {
        return cells.length;
    }

    /** The cell as a fraction (0..1) of the picture's width and height. */
    public RectF getCell(int index) {
        return cells[index];
    }

    /**
     * 0 when the spec gives no fifth number; 3 is FLIP_HORIZONTAL and FLIP_VERTICAL together.
     */
    public int getFlip(int index) {
        return flips[index];
    }
}
