/*
 * Callbacks for views told of a theme change or of a colour change, each given the current primary
 * and emphasis colours.
 */
package com.talsabex.camera.theme;

/** A view that repaints itself when the theme or its colours change. */
public interface IUIChange {

    void doThemeChanged(int primaryColor, int emphasisColor);

    void doColorUIChange(int primaryColor, int emphasisColor);
}
