/*
 * Prepares picture-in-picture parts through the app's AsyncTask and posts them to a
 * PipProcessView. All setters must be called before execute: the source, the window's ratio from
 * setCropSize, the target view and an optional size cap. The background step scales the photo,
 * blurs a copy into a backdrop and crops the centre in the given ratio; onPostExecute hands both
 * to the view.
 */
package com.talsabex.camera.pip.activity.pip.fragment;

import android.graphics.Bitmap;

import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.pip.activity.pip.view.PipProcessView;

/**
 * Prepares a picture in picture off the main thread: the photo scaled to at most maxSize, a
 * coarse copy of it as the backdrop, and its middle part in the window's ratio.
 */
public class PipTask extends AsyncTask<Void, Void, Bitmap[]> {

    private Bitmap source;
    /**
     * Width and height of the window's ratio; the default 1:1 is a square.
     */
    private int[] cropSize = {1, 1};
    private PipProcessView processView;
    /**
     * Longest side in pixels the photo is scaled down to.
     */
    private int maxSize = 1000;

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setCropSize(int[] size) {
        cropSize = size;
    }

    public void setProcessView(PipProcessView view) {
        processView = view;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void execute() {
        super.execute();
    }

    @Override
    protected Bitmap[] doInBackground(Void... params) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Only shrinks: a 4000x3000 photo with maxSize 1000 gets scale 0.25 and becomes 1000x750,
        // while a smaller photo keeps its size.
        float scale = Math.min(1f, maxSize / (float) Math.max(source.getWidth(), source.getHeight()));
        // At least 1 pixel on each side, since a zero dimension can't be made into a bitmap.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        // Scaling down to a sixteenth and back up blurs the photo into a coarse backdrop: 1000x750
        // passes through 62x46.
        Bitmap small = Bitmap.createScaledBitmap(scaled, Math.max(1, w / 16), Math.max(1, h / 16), true);
        Bitmap backdrop = Bitmap.createScaledBitmap(small, w, h, true);
        float ratio = cropSize[0] / (float) cropSize[1];
        int cw = w;
        int ch = h;
        // A picture wider than the ratio loses width, otherwise height: 1000x750 at 1:1 gives a
        // 750x750 crop.
        if (w / (float) h > ratio) {
            cw = Math.round(h * ratio);
        } else {
            ch = Math.round(w / ratio);
        }
        // Centred: for that 750x750 crop the offset is (125, 0).
        Bitmap window = Bitmap.createBitmap(scaled, (w - cw) / 2, (h - ch) / 2, cw, ch);
        return new Bitmap[] {backdrop, window};
    }

    @Override
    protected void onPostExecute(Bitmap[] result) {
        if (result != null) {
            // processView must have been set by now; nothing is delivered when the source was
            // missing or recycled.
            processView.setResult(result[0], result[1]);
        }
    }
}
