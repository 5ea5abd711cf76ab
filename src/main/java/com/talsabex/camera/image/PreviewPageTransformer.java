/*
 * For each page, sets the alpha, offset and scale from the page's position relative to the current
 * page.
 */
package com.talsabex.camera.image;

import android.support.v4.view.ViewPager;
import android.view.View;

/** The page going out fades and shrinks a little under the one coming in. */
public class PreviewPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages a full width or more away are hidden.
        if (position <= -1 || position >= 1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // The page on the right is shifted back by its offset so it stays in place while it
            // fades and shrinks. At position 0.5 the scale is 0.925 and alpha 0.5; at 1 they reach
            // 0.85 and 0.
            float scale = 0.85f + 0.15f * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
