/*
 * A fixed list of mirror layouts, each built once from a text spec when the class loads.
 */
package com.talsabex.camera.image.mirror;

import com.talsabex.camera.image.collage.templet.CollageTemplet;

import java.util.ArrayList;
import java.util.List;

/**
 * The mirror tool's layouts: the one picture in two or four cells, mirrored left-right (1),
 * upside down (2) or both (3).
 */
public class TempletStore {

    /**
     * One string per layout, cells separated by commas, parsed by CollageTemplet. The order of the
     * templets list follows this array.
     */
    private static final String[] SPECS = {
            "0 0 6 12,6 0 6 12 1",
            "0 0 6 12 1,6 0 6 12",
            "0 0 12 6,0 6 12 6 2",
            "0 0 12 6 2,0 6 12 6",
            "0 0 6 6,6 0 6 6 1,0 6 6 6 2,6 6 6 6 3"};

    public static List<CollageTemplet> templets = new ArrayList<CollageTemplet>();

    static {
        // Runs once at class load, so templets is filled before any caller reads it. The list is
        // public and mutable, and every caller shares these instances.
        for (String spec : SPECS) {
            templets.add(new CollageTemplet(spec));
        }
    }
}
