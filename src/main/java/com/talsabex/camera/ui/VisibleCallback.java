/*
 * TipCoverView calls onVisible when it turns visible and onDismiss after a tap hides it.
 */
package com.talsabex.camera.ui;

/** Told when a cover view appears and when the user dismisses it. */
public interface VisibleCallback {

    void onVisible();

    void onDismiss();
}
