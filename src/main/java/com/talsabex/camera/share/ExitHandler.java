/*
 * Builds a share panel as a full-screen overlay added on top of a given root. It decides from the
 * URI's MIME type whether to share as image or video, lists the apps that accept that kind and
 * lays them out in a four-column grid at the bottom of a tinted frame. The overlay field is the
 * only state: it is non-null exactly while the panel is attached, and hide, isShowing and
 * handleBack all rely on it. Picking an app closes the panel before the share starts, and the
 * callback runs only if the share started.
 */
package com.talsabex.camera.share;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.jb.zcamera.image.shareimage.ShareImageItem;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.image.shareimage.ShareToolAdapter;
import com.talsabex.camera.files.FileUtils;
import com.ygy.mini.two.photo.R;

import java.util.List;

/**
 * A screen's share panel: over the screen, the apps that take a share of a picture or video; a
 * tap on an app hands it the file, a tap beside the panel or Back closes it.
 */
public class ExitHandler {

    private final Activity activity;
    /**
     * The frame currently attached, or null while no panel is showing.
     */
    private FrameLayout overlay;

    public ExitHandler(Activity activity) {
        this.activity = activity;
    }

    /** Shows the panel over the root view for sharing uri; the callback hears when an app got it. */
    public void share(View root, final Uri uri, final ShareResultCallback callback) {
        // Removes any panel still open, so repeated calls never stack two overlays.
        hide();
        String mime = activity.getContentResolver().getType(uri);
        if (mime == null) {
            // When the content resolver reports no type, FileUtils derives one from the URI's
            // path.
            mime = FileUtils.getMimeType(uri.getPath());
        }
        // Only a type starting with "video/" shares as video; "image/png" and an unknown null type
        // both share as image, "video/mp4" as video.
        final boolean isImage = mime == null || !mime.startsWith("video/");
        List<ShareImageItem.ItemData> tools = ShareImageTools.getShareTools(activity, isImage ? "image/*" : "video/*");
        // With no app to share to, only a toast shows and no overlay is added, so isShowing stays
        // false.
        if (tools.isEmpty()) {
            Toast.makeText(activity, R.string.share_no_app, Toast.LENGTH_SHORT).show();
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(activity.getResources().getColor(R.color.share_overlay));
        // Taps that land on the frame outside the grid reach this listener and close the panel.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        GridView grid = new GridView(activity);
        grid.setNumColumns(4);
        grid.setBackgroundColor(Color.WHITE);
        // 12 dp in pixels, used for both padding and row spacing; at density 2.0 it is 24 px.
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        grid.setPadding(padding, padding, padding, padding);
        grid.setVerticalSpacing(padding);
        grid.setAdapter(new ShareToolAdapter(activity, tools));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareImageItem.ItemData item = (ShareImageItem.ItemData) parent.getItemAtPosition(position);
                // The panel is removed first, so it is gone whether the share starts or fails.
                hide();
                if (ShareImageTools.startCommonShareActivity(activity, item.getPackageName(), item.getActivityName(),
                        uri, isImage)) {
                    if (callback != null) {
                        callback.onShareResult();
                    }
                } else {
                    Toast.makeText(activity, R.string.share_no_app, Toast.LENGTH_SHORT).show();
                }
            }
        });
        overlay.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A root that is not a ViewGroup can't hold children, so the window's decor view takes the
        // overlay instead.
        ViewGroup parent = root instanceof ViewGroup ? (ViewGroup) root
                : (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showSharePanel(View root, Uri uri, ShareResultCallback callback) {
        share(root, uri, callback);
    }

    public boolean isShowing() {
        return overlay != null;
    }

    /**
     * Removes the overlay from whichever parent share added it to and clears the field, so a
     * second call does nothing.
     */
    public void hide() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }

    /** Closes the panel on Back; true when it was open. */
    public boolean handleBack() {
        // Read before hide, because hide clears the field that isShowing checks.
        boolean showing = isShowing();
        hide();
        return showing;
    }
}
