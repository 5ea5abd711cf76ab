/*
 * Base activity that keeps the theme and the two Settings colours a screen last painted with. On
 * each resume it compares them with the stored values and calls the repaint hooks that subclasses
 * override. onPostCreate records the first state, and onResume repaints and then records again, so
 * every hook call is followed by a fresh record. Colour and theme lookups go to the ThemeSettings
 * and ThemeManager singletons, and theme resources are looked up in the installed pack before
 * falling back to the app's own.
 */
package com.talsabex.camera.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's themed screens. A screen calls onThemeChanged() itself once its views are
 * found; later changes of the theme or of the colours chosen in Settings reach it through
 * onThemeChanged() and onColorChanged() when it is shown again.
 */
public class CustomThemeActivity extends AppCompatActivity {

    /**
     * Holds the state last painted; appliedTheme stays null until onPostCreate records it.
     */
    private String appliedTheme;
    private int appliedPrimary;
    private int appliedEmphasis;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The default theme paints the chosen colours over the theme's drawables.
        if (isDefaultTheme()) {
            onColorChanged();
        }
        // Recording here means the first onResume, which Android runs after onPostCreate, finds
        // nothing changed and repaints nothing.
        rememberApplied();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appliedTheme == null) {
            return;
        }
        // A new theme calls onThemeChanged, and also onColorChanged when the new theme is the
        // default one; with the same theme, only a changed primary or emphasis colour calls
        // onColorChanged.
        if (!appliedTheme.equals(ThemeManager.getInstance().getCurrentTheme())) {
            onThemeChanged();
            if (isDefaultTheme()) {
                onColorChanged();
            }
        } else if (appliedPrimary != getPrimaryColor() || appliedEmphasis != getEmphasisColor()) {
            onColorChanged();
        }
        rememberApplied();
    }

    private void rememberApplied() {
        appliedTheme = ThemeManager.getInstance().getCurrentTheme();
        appliedPrimary = getPrimaryColor();
        appliedEmphasis = getEmphasisColor();
    }

    /** Repaints what depends on the theme's drawables and colours. */
    public void onThemeChanged() {
    }

    /** Repaints what depends on the primary and emphasis colours. */
    public void onColorChanged() {
    }

    public int getPrimaryColor() {
        return ThemeSettings.getInstance().getPrimaryColor();
    }

    public int getEmphasisColor() {
        return ThemeSettings.getInstance().getEmphasisColor();
    }

    public void setPrimaryColor(int color) {
        ThemeSettings.getInstance().setPrimaryColor(color);
    }

    public void setEmphasisColor(int color) {
        ThemeSettings.getInstance().setEmphasisColor(color);
    }

    public boolean isDefaultTheme() {
        return ThemeManager.getInstance().isDefaultTheme();
    }

    /** The theme pack's drawable of that name, else the app's own. */
    public Drawable getThemeDrawable(int resId) {
        return getThemeDrawable(resId, resId);
    }

    /** The default theme shows defaultResId; a theme pack its drawable named as resId, if it has one. */
    public Drawable getThemeDrawable(int resId, int defaultResId) {
        // A one-slot array serves as an out-parameter: getThemeResId fills it with the pack's
        // Resources, and it is read only when the returned id is nonzero.
        Resources[] pack = new Resources[1];
        int id = ThemeManager.getInstance().getThemeResId(this, resId, pack);
        if (id != 0) {
            return pack[0].getDrawable(id);
        }
        // When the pack has no resource of that name, the default theme uses defaultResId and a
        // pack theme uses the app's resId.
        return getResources().getDrawable(isDefaultTheme() ? defaultResId : resId);
    }

    public int getThemeColor(int resId) {
        return getThemeColor(resId, resId);
    }

    /** The default theme shows defaultResId; a theme pack its colour named as resId, if it has one. */
    public int getThemeColor(int resId, int defaultResId) {
        Resources[] pack = new Resources[1];
        int id = ThemeManager.getInstance().getThemeResId(this, resId, pack);
        if (id != 0) {
            return pack[0].getColor(id);
        }
        return getResources().getColor(isDefaultTheme() ? defaultResId : resId);
    }
}
