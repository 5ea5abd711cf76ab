/*
 * A vertical LinearLayout holding a 48 dp icon above a single-line centred label, filled from an
 * ItemData; the item keeps that data so a click handler can read which app it stands for. ItemData
 * never changes after construction, and its activity name lets a caller target one exact share
 * activity.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One app of the share panel: its icon over its name.
 */
public class ShareImageItem extends LinearLayout {

    /** An app that takes a share; a null package name stands for "more apps". */
    public static class ItemData {
        private final String packageName;
        private final String activityName;
        private final CharSequence label;
        private final Drawable icon;

        public ItemData(String packageName, String activityName, CharSequence label, Drawable icon) {
            this.packageName = packageName;
            this.activityName = activityName;
            this.label = label;
            this.icon = icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getActivityName() {
            return activityName;
        }
    }

    private final ImageView iconView;
    private final TextView labelView;
    /**
     * Null until setItemData; ShareToolAdapter replaces it when it reuses the view.
     */
    private ItemData itemData;

    public ShareImageItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 48 dp in pixels, rounded; e.g. 144 px at density 3.0.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine();
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItemData(ItemData data) {
        itemData = data;
        // Reads ItemData's private fields directly, which Java allows for a nested class; a null
        // icon or label leaves that part empty.
        iconView.setImageDrawable(data.icon);
        labelView.setText(data.label);
    }

    public ItemData getItemData() {
        return itemData;
    }
}
