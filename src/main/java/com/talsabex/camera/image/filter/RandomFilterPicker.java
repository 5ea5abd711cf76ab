/*
 * Draws uniformly random indices from one Random instance that lives as long as the picker.
 */
package com.talsabex.camera.image.filter;

import java.util.Random;

/** Picks filters at random for the random-filter button. */
public class RandomFilterPicker {

    private final Random random = new Random();

    /** An index from 0 to count - 1. */
    public int next(int count) {
        // count must be positive. nextInt throws IllegalArgumentException for zero or less, which
        // an empty filter list would pass.
        return random.nextInt(count);
    }
}
