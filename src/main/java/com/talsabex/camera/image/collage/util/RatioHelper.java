/*
 * Holds the fixed ratio choices as an enum plus their display labels.
 */
package com.talsabex.camera.image.collage.util;

/**
 * The collage's width to height ratios, in the order the ratio bar shows them. The editor imports
 * RatioHelper.RatioType; CollageRatios.RatioType is the same enum.
 */
public class RatioHelper {

    public enum RatioType {
        /**
         * Declaration order matches ratioNames, so ordinal() indexes the label:
         * RATIO_9_16.ordinal() is 3, which gives "9:16".
         */
        RATIO_1_1(1f), RATIO_3_4(3f / 4), RATIO_4_3(4f / 3), RATIO_9_16(9f / 16), RATIO_16_9(16f / 9);

        private final float ratio;

        RatioType(float ratio) {
            this.ratio = ratio;
        }

        /** Width divided by height. */
        public float getRatio() {
            return ratio;
        }
    }

    /**
     * Labels indexed by RatioType.ordinal(), so the two stay in the same order.
     */
    public static final String[] ratioNames = {"1:1", "3:4", "4:3", "9:16", "16:9"};
}
