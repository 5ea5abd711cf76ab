/*
 * Holds the fixed set of collage layouts, with type 0 (a single 1x1 cell) as the default.
 */
package com.talsabex.camera.camera;

/** The collage layouts the camera offers. */
public class CollageDefaults {

    public static final Collage DEFAULT_COLLAGE = new Collage(0, 1, 1);

    public static final Collage[] COLLAGES = {
            DEFAULT_COLLAGE,
            new Collage(1, 2, 1),
            new Collage(2, 1, 2),
            new Collage(3, 2, 2),
            new Collage(4, 3, 1),
            new Collage(5, 1, 3),
    };

    /**
     * Matches on the type value, not on the array position. Any unknown type falls back to the
     * single-cell default.
     */
    public static Collage get(int type) {
        for (Collage collage : COLLAGES) {
            if (collage.getType() == type) {
                return collage;
            }
        }
        return DEFAULT_COLLAGE;
    }
}
