package com.talsabex.camera.image.collage.util;

/** The collage's name for {@link RatioHelper}: CollageRatios.RatioType is the same enum. */
public class CollageRatios extends RatioHelper {
}
