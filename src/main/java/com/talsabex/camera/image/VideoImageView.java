/*
 * Adds a full-size frame view and a centred play button on top of the inherited display layout.
 * showLoaded is routed to the frame view rather than the display view, and the display view is
 * hidden so the frame shows. Clicks on the play button and on the frame go to separate listeners.
 */
package com.talsabex.camera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ygy.mini.two.photo.R;

/** A video page: its first frame with a play button over it. */
public class VideoImageView extends ImageItemView {

    private final ImageView videoImageView;
    private final ImageView playView;

    public VideoImageView(Context context) {
        super(context);
        videoImageView = new ImageView(context);
        videoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added after the display layout, so the frame draws above it.
        addView(videoImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        playView = new ImageView(context);
        playView.setImageResource(R.drawable.preview_play);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        // Added last, so the play button lies above the frame and receives its taps.
        addView(playView, lp);
    }

    public ImageView getVideoImageView() {
        return videoImageView;
    }

    public void setPlayVideoListener(View.OnClickListener listener) {
        playView.setOnClickListener(listener);
    }

    public void setVideoImageViewListener(View.OnClickListener listener) {
        videoImageView.setOnClickListener(listener);
    }

    public void setPlayViewGone() {
        playView.setVisibility(View.GONE);
    }

    @Override
    public void showLoaded(Bitmap bitmap) {
        // The inherited showLoaded is not called, so the display view's scale type and background
        // stay as they were.
        videoImageView.setImageBitmap(bitmap);
        setDisplayViewGone();
    }
}
