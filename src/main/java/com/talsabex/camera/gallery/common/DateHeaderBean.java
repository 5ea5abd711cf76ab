/*
 * An immutable header row; the one-argument form uses the label as the key too.
 */
package com.talsabex.camera.gallery.common;

/**
 * A date header in a grid: its text and the key its item count is kept under.
 */
public class DateHeaderBean {

    public final String label;
    public final String key;

    public DateHeaderBean(String label) {
        this(label, label);
    }

    public DateHeaderBean(String label, String key) {
        this.label = label;
        this.key = key;
    }
}
