/*
 * Declares what the editing tool bars need from their host screen. This covers switching between
 * the main and inside bottom bars, the inside bar's name or seek-bar content, the confirm button,
 * applying and re-rendering the preview filter, the source bitmap, and the sticker-pack hand-off.
 * Tool views reach these methods by casting their Context.
 */
package com.talsabex.camera.image.edit;

import android.graphics.Bitmap;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;

/**
 * Base of the editing screens: what the tool bars ask of the screen that hosts them (the inside
 * bottom bar with a tool's name or seek bar, its confirm button, the filter on the preview).
 */
public abstract class AbsMediaEditActivity extends ZipInstalledNotifyActivity {

    /** value true: the main bottom bar; false: the inside bar as type 1 (name) or 2 (seek bar). */
    public abstract void showBottomBar(boolean value, int type);

    public abstract void showInsideBottomBarWithName(String name);

    public abstract void showInsideBottomBarWithName(int stringResId);

    /**
     * Shows the inside bar as a seek bar at this position, with the bar drawn in the given colour.
     */
    public abstract void showInsideBottomBarWithProgress(int progress, int color);

    public abstract void showInsideBottomBarWithProgress(int progress);

    /**
     * The inside bar's current seek-bar position.
     */
    public abstract int getSeekBarProgress();

    public abstract void setConfirmEnable(boolean enable);

    protected abstract void applyFilter(GPUImageFilter filter);

    protected abstract void requestFilterRender();

    /** The picture being edited. */
    public abstract Bitmap getSrcBitmap();

    /** Whether the screen was opened for a sticker pack that the sticker bar should show. */
    public abstract boolean needGoToPkg();

    /**
     * The pack the sticker bar should open; read this when needGoToPkg is true.
     */
    public abstract String getStickerPkgName();

    /** The sticker pack was shown. */
    public abstract void setCheckedStickerPkgNameNull();
}
