/*
 * Abstract CountDownTimer that passes its duration and tick interval, both in milliseconds,
 * straight through; subclasses supply onTick and onFinish.
 */
package com.talsabex.camera.utils;

import android.os.CountDownTimer;

/** A countdown that ticks every interval and finishes at the end (Android's CountDownTimer). */
public abstract class CountDownTimerBase extends CountDownTimer {

    public CountDownTimerBase(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
