/*
 * Stacks a VideoView under the display layout and prepares the video lazily on the first start,
 * decrypting an encrypted file to a copy first. prepared records that the uri has been set, so
 * later starts only resume. stop ends playback and clears prepared, so the next start sets the uri
 * again. Once the player is prepared it loops, and the display view is hidden to uncover the
 * video.
 */
package com.talsabex.camera.image;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;

import java.io.File;

/** A dynamic-video page: the video plays in a loop over its first frame while the page is current. */
public class PlayImageView extends ImageItemView {

    private final VideoView videoView;
    private BitmapBean bean;
    private boolean prepared;

    public PlayImageView(Context context) {
        super(context);
        videoView = new VideoView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        // Index 0 puts the video beneath the display layout, so the frame covers it until playback
        // is prepared.
        addView(videoView, 0, lp);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                setDisplayViewGone();
            }
        });
    }

    public void setVideoImageViewListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** Adds this page to the pager (last when it is the current page) for the bean's video. */
    public void setup(ViewGroup container, BitmapBean bean, boolean isCurrent) {
        this.bean = bean;
        // The current page is added on top of the container; other pages go in at index 0, beneath
        // those already there.
        if (isCurrent) {
            container.addView(this);
        } else {
            container.addView(this, 0);
        }
    }

    public void start() {
        // Without a bean or a file path nothing plays, and prepared stays unchanged.
        if (bean == null || bean.mPath == null) {
            return;
        }
        if (!prepared) {
            Uri uri = Uri.fromFile(new File(bean.mPath));
            if (EncryptedFileManager.isEncryptedFile(bean.mPath)) {
                // Decryption runs on the calling thread. If it fails, start returns with prepared
                // still false, so the next start tries again.
                File copy = EncryptedFileManager.decryptToFile(getContext(), uri, true);
                if (copy == null) {
                    return;
                }
                uri = Uri.fromFile(copy);
            }
            videoView.setVideoURI(uri);
            prepared = true;
        }
        videoView.start();
    }

    public void pause() {
        // Pausing only while playing leaves an idle or unprepared player alone.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void stop() {
        videoView.stopPlayback();
        prepared = false;
    }
}
