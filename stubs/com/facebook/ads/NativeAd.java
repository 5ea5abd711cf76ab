package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's native ad: there is no ad network here, so it never
 * loads (a listener hears NO_FILL) and has no title, body, images or call to action.
 */
public class NativeAd implements Ad {

    /** An image of the ad (icon or cover). */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public Image getAdIcon() { return null; }
    public Image getAdCoverImage() { return null; }
    public String getAdTitle() { return null; }
    public String getAdBody() { return null; }
    public String getAdCallToAction() { return null; }

    /**
     * Empty in this stub; the SDK makes the view clickable and counts its impressions.
     */
    public void registerViewForInteraction(View view) {
    }

    /** The listener hears NO_FILL, on the main thread. */
    public void setAdListener(AdListener adListener) {
        listener = adListener;
        // In this stub, setting a listener alone schedules NO_FILL; the SDK calls onError or
        // onAdLoaded only after loadAd.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
