package com.hp.mss.hpprint.model.asset;

import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for HP's print SDK: one picture and the paper size it is laid out on. */
public class ImageAsset {

    public enum MeasurementUnits { INCHES, MILLIMETERS }

    private final Bitmap bitmap;
    private final MeasurementUnits units;
    private final float width;
    private final float height;

    public ImageAsset(Context context, Bitmap bitmap, MeasurementUnits units, float width, float height) {
        this.bitmap = bitmap;
        this.units = units;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " on " + width + "x" + height + " " + units;
    }
}
