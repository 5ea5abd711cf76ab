/*
 * Callbacks for a CustomNumSeekBar: a drag starts, a drag stops, and the value changes.
 */
package com.talsabex.camera.image.edit;

/** Told of a {@link CustomNumSeekBar}'s drags and changes. */
public interface NumSeekBarListener {

    void onStartTrackingTouch(CustomNumSeekBar seekBar);

    void onStopTrackingTouch(CustomNumSeekBar seekBar);

    /**
     * fromUser tells a drag apart from a change made in code.
     */
    void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser);
}
