/*
 * Holds one ad object of any type with shown and clicked flags and a load time. The load time
 * comes from the elapsed-realtime clock at construction, so changing the wall clock does not move
 * expiry.
 */
package com.talsabex.camera.ad.wrapper;

import android.os.SystemClock;

/**
 * One loaded network ad with what the screens track about it: shown, clicked, and expired an hour
 * after loading (networks drop older ads).
 */
public class AdWrapper<T> {

    private static final long LIFETIME_MS = 60 * 60 * 1000L;

    private T ad;
    private final long loadTime = SystemClock.elapsedRealtime();
    private boolean shown;
    private boolean clicked;

    public AdWrapper(T ad) {
        this.ad = ad;
    }

    public T getAd() {
        return ad;
    }

    public boolean isShown() { return shown; }
    public void setShown(boolean shown) { this.shown = shown; }
    public boolean isClicked() { return clicked; }

    /**
     * True only once more than 3,600,000 ms have passed since construction; at exactly one hour
     * the ad is not yet expired.
     */
    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - loadTime > LIFETIME_MS;
    }

    public void release() {
        ad = null;
    }

    public void destroy() { release(); }
}
