/*
 * Builds two scrolling rows, stickers above and pack tabs below, and fills the sticker row for the
 * selected pack. The host sets the canvas view and then calls init once, which makes one tab per
 * pack name from PhotoStickManager and selects the first. Selecting a pack, from a tab or from the
 * host, checks only its tab and decodes its stickers afresh. They come from the three built-in
 * drawables or from the PNG files in the pack's zip. A tap on a sticker passes that same bitmap to
 * the canvas, so all placed copies of it share one bitmap.
 */
package com.talsabex.camera.camera.photostick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsabex.camera.camera.fragment.CameraFragment;
import com.talsabex.camera.camera.photostick.PhotoStickManager;
import com.talsabex.camera.extra.bean.ExtraBean;
import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.ygy.mini.two.photo.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The sticker bar of the camera page: a row with the stickers of the chosen pack and a row of
 * the installed packs. A tap on a sticker puts it on the canvas over the preview.
 */
public class StickBarView extends LinearLayout {

    /**
     * The built-in pack's stickers, in row order.
     */
    private static final int[] OWN_STICKERS = {
            R.drawable.camera_sticker_1, R.drawable.camera_sticker_2, R.drawable.camera_sticker_3};

    private PhotoStickerCanvasEditEmojiView canvasView;
    private CameraFragment cameraFragment;
    private View contentView;
    private LinearLayout stickerRow;
    private LinearLayout packRow;
    /**
     * Null until a pack is selected; the host reads it to rebuild the row after an activity
     * result.
     */
    private String currentPackage;

    public StickBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCanvasEditEmojiView(PhotoStickerCanvasEditEmojiView view) {
        canvasView = view;
    }

    /** The page's root view, behind the bar. */
    public void setContentView(View view) {
        contentView = view;
    }

    public void setCameraFragment(CameraFragment fragment) {
        cameraFragment = fragment;
    }

    /**
     * Sticker taps call canvasView, so it must be set before the first tap. This runs once: a
     * second call adds two more rows.
     */
    public void init() {
        stickerRow = addRow();
        packRow = addRow();
        List<String> packs = PhotoStickManager.getInstance().getPackageNames();
        // 48dp, so at density 3 each tab is 144 pixels square.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (final String pkg : packs) {
            PhotoEmojiCheckableItem tab = new PhotoEmojiCheckableItem(getContext());
            tab.setPackageName(pkg);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealSelectEmojiTab(pkg, true);
                }
            });
            packRow.addView(tab, new LayoutParams(size, size));
        }
        // The built-in pack is always first in the list, so it is the one shown at start.
        if (!packs.isEmpty()) {
            dealSelectEmojiTab(packs.get(0), true);
        }
    }

    /**
     * Each row scrolls sideways on its own, and rows stack in the order they are added, stickers
     * first.
     */
    private LinearLayout addRow() {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public String getCurrentselectPackageName() {
        return currentPackage;
    }

    public void setCurrentselectPackageName(String pkg) {
        currentPackage = pkg;
    }

    /** Shows the stickers of the pack and marks its tab. */
    public void dealSelectEmojiTab(String pkg, boolean refresh) {
        // Set before the early return, so the selection is remembered even when the row is kept.
        currentPackage = pkg;
        for (int i = 0; i < packRow.getChildCount(); i++) {
            PhotoEmojiCheckableItem tab = (PhotoEmojiCheckableItem) packRow.getChildAt(i);
            // Exactly one tab ends up checked, or none when pkg has no tab; pkg must not be null.
            tab.setChecked(pkg.equals(tab.getPackageName()));
        }
        // With refresh false, a row that is already filled is kept and only the tab marks change.
        // An empty row is always filled.
        if (!refresh && stickerRow.getChildCount() > 0) {
            return;
        }
        stickerRow.removeAllViews();
        // 56dp squares, slightly larger than the 48dp tabs.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (final Bitmap sticker : loadStickers(pkg)) {
            ImageView item = new ImageView(getContext());
            item.setImageBitmap(sticker);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    canvasView.addEmoji(sticker);
                }
            });
            stickerRow.addView(item, new LayoutParams(size, size));
        }
    }

    /** The app's own stickers, or the pictures in an installed pack's zip (but its icon). */
    private List<Bitmap> loadStickers(String pkg) {
        List<Bitmap> list = new ArrayList<>();
        if (PhotoStickManager.DEFAULT_PACKAGE.equals(pkg)) {
            for (int id : OWN_STICKERS) {
                list.add(BitmapFactory.decodeResource(getResources(), id));
            }
            return list;
        }
        ExtraBean bean = ExtraDataManager.getInstance().query(pkg, ExtraItem.TYPE_STICKER);
        if (bean == null) {
            return list;
        }
        try {
            ZipFile zip = new ZipFile(ExtraDataManager.getZip(bean));
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Any PNG in any folder except names ending in icon.png, which also drops a
                    // file named bigicon.png. Entries come in zip order.
                    if (entry.getName().endsWith(".png") && !entry.getName().endsWith("icon.png")) {
                        InputStream in = zip.getInputStream(entry);
                        Bitmap b = BitmapFactory.decodeStream(in);
                        in.close();
                        // Files that don't decode are skipped rather than shown as blank items.
                        if (b != null) {
                            list.add(b);
                        }
                    }
                }
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            // A pack that can't be read shows no stickers.
        }
        // After a failure midway, the stickers decoded before it are still returned.
        return list;
    }
}
