package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.ImageAsset;

/** Stand-in for HP's print SDK: one picture with how it is fitted to the paper. */
public class ImagePrintItem {

    public enum ScaleType { CENTER, CROP, FIT }

    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CROP;

    private final ScaleType scaleType;
    private final ImageAsset asset;

    public ImagePrintItem(ScaleType scaleType, ImageAsset asset) {
        this.scaleType = scaleType;
        this.asset = asset;
    }

    @Override
    public String toString() {
        return asset + " " + scaleType;
    }
}
