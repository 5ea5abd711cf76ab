/*
 * Gives the pager's pages a base in which every hook the host calls does nothing or returns false,
 * so a page overrides only what it handles. Visibility arrives through setUserVisibleHint. When
 * the page is shown it calls onShow then onPageShown, and when hidden it calls onHide; the last
 * two keep pageShowing. The theme helpers cast the host to CustomThemeActivity, so they need an
 * attached host of that type.
 */
package com.talsabex.camera.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talsabex.camera.theme.CustomThemeActivity;

/**
 * A page of the main screen. The pager tells it when it is shown or hidden (through the user
 * visible hint); its drawables and colours come from the current theme.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set by onPageShown and cleared by onHide; an override of either that skips super leaves it
     * stale.
     */
    private boolean pageShowing;

    /** A click routed here by the host from android:onClick. */
    public abstract void clickedButton(View view);

    /** The host hands itself over before the page's views are made (pages use one of these). */
    public void setActivity(Activity activity) {
    }

    /**
     * Called right after setActivity, from the host's onAttachFragment.
     */
    public void attachActivity(Activity activity) {
    }

    /**
     * Returning true stops the host from passing the key on, and for handleKeyDown also from
     * asking handleBackKey.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        return false;
    }

    public void handleIntent(Intent intent) {
    }

    /** The home page's first-run guide, shown when the page comes into view. */
    public void showGuide() {
    }

    /** Whether the host should swallow this touch. */
    public boolean shouldInterceptTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager's adapter calls this on page changes and can call it with false before the
        // fragment has views, so onHide must not rely on getView().
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onShow();
            // onShow runs before onPageShown, so pageShowing is still false during onShow.
            onPageShown();
        } else {
            onHide();
        }
    }

    public boolean isVisibleToUser() {
        return getUserVisibleHint();
    }

    public void onShow() {
    }

    public void onHide() {
        pageShowing = false;
    }

    public void onPageShown() {
        pageShowing = true;
    }

    public boolean isPageShowing() {
        return pageShowing;
    }

    /** The theme or its colours changed: repaints the page once its views are set up. */
    public void onThemeChanged() {
    }

    /** Called by the host when the theme changes. */
    public void refreshTheme() {
        // Without views there is nothing to paint, and without an activity the theme lookups below
        // would fail. The call is then dropped, not delayed.
        if (getView() != null && getActivity() != null) {
            // Drawables first, then colours, then the page's own hook.
            applyThemeDrawables();
            applyTheme();
            onThemeChanged();
        }
    }

    public void applyThemeDrawables() {
    }

    public void applyTheme() {
    }

    private CustomThemeActivity themeActivity() {
        // Null while detached, and a failed cast under another kind of host; every theme helper
        // below goes through this.
        return (CustomThemeActivity) getActivity();
    }

    public Drawable getThemeDrawable(int resId) {
        return themeActivity().getThemeDrawable(resId);
    }

    public Drawable getThemeDrawableOrDefault(int resId, int defaultResId) {
        return themeActivity().getThemeDrawable(resId, defaultResId);
    }

    /** A background: the theme's drawable, on the default theme the default one. */
    public Drawable getThemeBackground(int resId, int defaultResId) {
        return themeActivity().getThemeDrawable(resId, defaultResId);
    }

    public int getThemeColor(int resId) {
        return themeActivity().getThemeColor(resId);
    }

    public int getThemeColor(int resId, int defaultResId) {
        return themeActivity().getThemeColor(resId, defaultResId);
    }

    /** A theme pack's colour named as resId, else the app's own colour of resId. */
    public int getThemeColorOrDefault(int resId, int defaultResId) {
        return getThemeColor(resId);
    }

    public int getPrimaryColor() {
        return themeActivity().getPrimaryColor();
    }

    public int getAccentColor() {
        return themeActivity().getEmphasisColor();
    }
}
