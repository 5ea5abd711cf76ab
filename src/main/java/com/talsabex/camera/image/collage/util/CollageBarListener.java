/*
 * Three callbacks a collage screen implements to hear its bars, each carrying the newly chosen
 * value.
 */
package com.talsabex.camera.image.collage.util;

import com.talsabex.camera.image.collage.templet.CollageTemplet;

/** What the templet, ratio and background bars report to their screen. */
public interface CollageBarListener {

    void onTempletChanged(CollageTemplet templet);

    void onRatioChanged(CollageRatios.RatioType type);

    void onBackgroundChanged(BackgroundOption option);
}
