/*
 * The contract a collage host implements for its cells and bars. A long press shows a floating
 * cover, moveCollageCover makes it follow the finger, and it ends with a swap or a plain close.
 * Taps open or close a pop view for one cell. The magazine bar drives a loading indicator and can
 * ask whether it is showing.
 */
package com.talsabex.camera.image.collage;

import com.talsabex.camera.image.collage.view.CollagePathView;
import com.talsabex.camera.image.collage.view.MagazineChildRectfView;

/**
 * The screen that hosts collage cells (the collage screen, the editor's mirror and magazine
 * tools): the cells report taps and drags, the magazine bar its loading.
 */
public interface CollageViewCallback {

    /** A long press lifted the cell at (x, y), in the layout's coordinates. */
    void showCollageCover(CollagePathView collagePathView, MagazineChildRectfView magazineChildRectfView,
            float x, float y);

    /** As showCollageCover, for a cell already moved by (dx, dy). */
    void showMoveCover(CollagePathView collagePathView, MagazineChildRectfView magazineChildRectfView,
            float x, float y, float dx, float dy);

    /**
     * Moves the floating cover to (x, y) as the finger drags.
     */
    void moveCollageCover(float x, float y);

    /** The lifted cell was dropped on another one: the two swapped pictures. */
    void closeCollageCoverAndChangeBitmap();

    /** The lifted cell was dropped where it can't go. */
    void closeCollageCover();

    void showPopView(CollagePathView view);

    void showPopView(MagazineChildRectfView view);

    void closePopView();

    void showLoadingMagazineProgress();

    void dismissLoadingMagazineProgress();

    boolean isLoadingMagazineProgressShowing();
}
