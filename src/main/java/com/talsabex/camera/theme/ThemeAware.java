/*
 * The same two callbacks as IUIChange, each given the current primary and emphasis colours.
 */
package com.talsabex.camera.theme;

/** A view that repaints itself with the theme's colours. */
public interface ThemeAware {

    void doThemeChanged(int primaryColor, int emphasisColor);

    void doColorUIChange(int primaryColor, int emphasisColor);
}
