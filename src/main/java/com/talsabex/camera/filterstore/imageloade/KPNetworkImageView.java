/*
 * Shows a picture from a URL through Glide, with a default resource as placeholder and error
 * image. setDefaultImageResId must be called before setImageUrl for the default to apply.
 */
package com.talsabex.camera.filterstore.imageloade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talsabex.camera.net.ServerConfig;

/** An image view that shows the picture at a URL (the default image until it has loaded). */
public class KPNetworkImageView extends ImageView {

    private int defaultImageResId;
    /**
     * Kept for getImageUrl even when it is null or empty.
     */
    private String imageUrl;

    public KPNetworkImageView(Context context) {
        super(context);
    }

    public KPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * A URL starting with "http" is passed through ServerConfig.resolve; anything else, such as a
     * local path, goes to Glide as it is.
     */
    public void setImageUrl(String url) {
        imageUrl = url;
        if (url == null || url.length() == 0) {
            // Without a default resource, an empty URL leaves the view showing whatever it showed
            // before.
            if (defaultImageResId != 0) {
                setImageResource(defaultImageResId);
            }
            return;
        }
        // a late server reply may set the url after the screen has gone: the load is not tied to it
        Glide.with(getContext().getApplicationContext()).load(url.startsWith("http") ? ServerConfig.resolve(url) : url)
                .placeholder(defaultImageResId).error(defaultImageResId).into(this);
    }
}
