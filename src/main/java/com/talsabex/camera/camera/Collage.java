/*
 * Describes a grid of columns times rows cells, numbered row by row. A cell and its shape are
 * given as fractions of the frame.
 */
package com.talsabex.camera.camera;

import android.graphics.RectF;

/**
 * A collage layout: the frame is split into columns x rows cells, taken one after the other.
 * Type 0 is no collage.
 */
public class Collage {

    private final int type;
    private final int columns;
    private final int rows;

    public Collage(int type, int columns, int rows) {
        this.type = type;
        this.columns = columns;
        this.rows = rows;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return columns * rows;
    }

    /** The cell at index as fractions of the frame. */
    public RectF getCell(int index) {
        // Row-major order. In a 2x2 grid, index 3 gives col 1 and row 1, which is the rect (0.5,
        // 0.5, 1, 1).
        int col = index % columns;
        int row = index / columns;
        return new RectF((float) col / columns, (float) row / rows,
                (float) (col + 1) / columns, (float) (row + 1) / rows);
    }

    /** Width over height of one cell when the frame is 3:4. */
    public float getCellRatio() {
        // For 2 columns and 1 row: (3/2)/(4/1) = 0.375, so each cell is tall and narrow.
        return (3f / columns) / (4f / rows);
    }
}
