/*
 * Each method returns whether the swipe was handled, which decides whether MainRelativeLayout
 * cancels the children's gesture.
 */
package com.talsabex.camera.ui;

/** Swipe gestures on the camera page. */
public class SwipeHelper {

    public interface Listener {
        /** Vertical swipe up: the advanced parameters. */
        boolean onSwipeAdvanceParams();

        /** Vertical swipe down: the other camera. */
        boolean onSwipeSwitchCamera();

        /** Swipe to the left. */
        boolean onSwipeNext();

        /** Swipe to the right. */
        boolean onSwipePrevious();
    }
}
