/*
 * Tracks the chosen collage layout, gathers the shots taken for it, and stitches them into one
 * bitmap once every cell is filled. It also fills a row of CollageView buttons, one per layout,
 * and keeps those views so rotate can turn them with the device.
 */
package com.talsabex.camera.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.talsabex.camera.ui.CollageView;
import com.talsabex.camera.utils.RotationUtils;

import java.util.ArrayList;
import java.util.List;

/** The collage being taken: its layout and the shots taken so far. */
public class CollageManager {

    private Collage collage = CollageDefaults.DEFAULT_COLLAGE;
    private final List<Bitmap> shots = new ArrayList<>();
    /**
     * Views built by bindCollageList, kept so rotate can reach them; the list is rebuilt on each
     * bind.
     */
    private final List<View> listItems = new ArrayList<>();

    public boolean isCollageMode() {
        return collage.getType() != 0;
    }

    public Collage getCollageType() {
        return collage;
    }

    void setCollage(Collage collage) {
        this.collage = collage;
        // Switching layout throws away any shots taken so far for the old one.
        shots.clear();
    }

    /** Width over height of one cell, turned when the device is held sideways. */
    public float getRatio(int orientation) {
        float ratio = collage.getCellRatio();
        // At 90 or 270 degrees the cell ratio is inverted. For example, a 2x1 cell of 0.375
        // becomes about 2.667.
        return orientation % 180 == 0 ? ratio : 1f / ratio;
    }

    public int getTakenCount() {
        return shots.size();
    }

    /**
     * The next shot fills the cell whose index equals the number already taken.
     */
    public int getCurrentIndex() {
        return shots.size();
    }

    /** Adds a shot; when the last cell is taken, returns the whole collage and starts anew. */
    Bitmap addShot(Bitmap shot) {
        shots.add(shot);
        // Returns null until the last cell is filled.
        if (shots.size() < collage.getCount()) {
            return null;
        }
        int cellW = shots.get(0).getWidth();
        int cellH = shots.get(0).getHeight();
        RectF first = collage.getCell(0);
        int w = Math.round(cellW / first.width());
        // The full size is worked out from the first shot and the first cell's fraction. In a 2x2
        // grid, 600x800 shots give 1200x1600.
        int h = Math.round(cellH / first.height());
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < shots.size(); i++) {
            RectF c = collage.getCell(i);
            Rect dst = new Rect(Math.round(c.left * w), Math.round(c.top * h),
                    Math.round(c.right * w), Math.round(c.bottom * h));
            // Each shot is scaled into its own cell rect, with no paint.
            canvas.drawBitmap(shots.get(i), null, dst, null);
        }
        // Clearing the list means the next shot starts a new collage with the same layout.
        shots.clear();
        return result;
    }

    public void rotate(float from, int to) {
        for (View item : listItems) {
            RotationUtils.rotate(item, from, to);
        }
    }

    /** Fills the list with one CollageView per layout; a click hands on the CollageView. */
    public void bindCollageList(LinearLayout list, View.OnClickListener listener) {
        list.removeAllViews();
        listItems.clear();
        // Each button is 48dp square, converted to pixels.
        int size = (int) (48 * list.getResources().getDisplayMetrics().density);
        for (Collage c : CollageDefaults.COLLAGES) {
            CollageView item = new CollageView(list.getContext());
            item.setCollage(c, this);
            item.setOnClickListener(listener);
            list.addView(item, new LinearLayout.LayoutParams(size, size));
            listItems.add(item);
        }
    }
}
