package com.talsabex.camera.image.collage.util;

/** The editor's name for {@link CollageRatios}: RatioHelper.RatioType is the same enum. */
public class RatioHelper extends CollageRatios {
}
