/*
 * A CollageTemplet that also carries a page's width-to-height ratio and background drawable
 * resource, both fixed at construction; the cells parse exactly as in the parent.
 */
package com.talsabex.camera.image.collage.templet;

/**
 * A magazine page: its width to height ratio, its background picture and the photo cells on it
 * (see {@link CollageTemplet} for how cells are written).
 */
public class CollageTempletEntry extends CollageTemplet {

    /**
     * Width divided by height.
     */
    private final float ratio;
    private final int backgroundRes;

    public CollageTempletEntry(float ratio, int backgroundRes, String cells) {
        super(cells);
        this.ratio = ratio;
        this.backgroundRes = backgroundRes;
    }

    public float getRatio() {
        return ratio;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
