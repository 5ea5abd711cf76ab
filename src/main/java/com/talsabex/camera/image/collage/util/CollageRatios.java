package com.talsabex.camera.image.collage.util;

/** The ratios (CollageRatios.RatioType is {@link RatioHelper.RatioType}) and their names. */
public class CollageRatios extends RatioHelper {

    public static final String[] ratioNames = {"1:1", "3:4", "4:3", "9:16", "16:9"};
}
