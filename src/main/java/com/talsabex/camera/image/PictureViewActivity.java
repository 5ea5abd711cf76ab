/*
 * Reads the intent once in onCreate, records the screen size in static fields, and builds the
 * ImagePreviewView that matches the entrance. For a given uri it queries the single bean on a
 * worker thread, hands the preview a one-item list and opens the share panel when asked. After
 * that the activity mostly forwards: lifecycle, theme and colour changes, activity results and the
 * back key all go to the preview. The preview in turn calls back here for sharing, results and
 * finishing. Every other method relies on previewView and shareHelper, which only onCreate sets.
 */
package com.talsabex.camera.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.theme.CustomThemeActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosts the preview (ImagePreviewView). Entrances (extra "entrance"): 1 the camera's gallery
 * button (no data: the camera folder), 0 a uri given to view (ACTION_VIEW, or another screen's
 * picture), 2 the gallery, 3 the private box, 4 an album ("bucket_id"), each at "position".
 * The result carries "refresh", the change the gallery must reload for.
 */
public class PictureViewActivity extends CustomThemeActivity {

    /**
     * Overwritten from the display metrics on every onCreate.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    private static final String EXTRA_PRIVATE = "private";
    private static final String EXTRA_VIEW_AND_SHARE = "view_and_share";

    /** Opens a just-saved picture to share it; the preview then offers only sharing. */
    public static void startPictureViewActivityAndStartShare(Activity activity, boolean isPrivate, Uri uri) {
        Intent intent = new Intent(activity, PictureViewActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_PRIVATE, isPrivate);
        intent.putExtra(EXTRA_VIEW_AND_SHARE, true);
        activity.startActivity(intent);
    }

    private ImagePreviewView previewView;
    private ShareImageHelper shareHelper;
    private int entrance;
    private boolean isViewAndShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        shareHelper = new ShareImageHelper(this);
        Intent intent = getIntent();
        final Uri uri = intent.getData();
        // Without an explicit entrance, a uri means 0 and no uri means 1.
        entrance = intent.getIntExtra("entrance", uri == null ? 1 : 0);
        isViewAndShare = intent.getBooleanExtra(EXTRA_VIEW_AND_SHARE, false);
        // Private defaults to true only for entrance 3; a caller can set it either way with the
        // extra.
        final boolean isPrivate = intent.getBooleanExtra(EXTRA_PRIVATE, entrance == 3);
        int position = intent.getIntExtra("position", 0);
        // Entrances 2 and above open the list at position; the two booleans mark the private-box
        // and album cases.
        if (entrance >= 2) {
            previewView = new ImagePreviewView(this, false, position, entrance == 3, entrance == 4);
        } else if (uri == null) {
            // The camera folder from its first item; position is not used on this path.
            previewView = new ImagePreviewView(this, false, 0);
        } else {
            // The preview is created empty and filled once the query returns.
            previewView = new ImagePreviewView(this, false, true, isPrivate, false);
            new AsyncTask<Void, Void, BitmapBean>() {
                @Override
                protected BitmapBean doInBackground(Void... params) {
                    return BitmapUtils.queryBitmapBean(PictureViewActivity.this, uri);
                }

                @Override
                protected void onPostExecute(BitmapBean bean) {
                    ArrayList<BitmapBean> list = new ArrayList<BitmapBean>();
                    // setData is always called, with an empty list when the uri gave no bean.
                    if (bean != null) {
                        list.add(bean);
                    }
                    previewView.setData(list);
                    // The share panel opens only once the bean is known, and only for the share
                    // entrance.
                    if (bean != null && isViewAndShare) {
                        showShareDialog(null, bean, isPrivate);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        setContentView(previewView);
    }

    public int getEntrance() {
        return entrance;
    }

    public boolean getIsViewAndShare() {
        return isViewAndShare;
    }

    /** The share panel for the item over root (the window when null); a private item is decrypted first. */
    public void showShareDialog(final View root, final BitmapBean bean, boolean isPrivate) {
        if (!isPrivate) {
            // A public item is shared by its uri, or by a file uri built from its path when it has
            // no uri.
            shareHelper.share(root, bean.mUri != null ? bean.mUri : Uri.fromFile(new File(bean.mPath)), null);
            return;
        }
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                // Decryption runs off the main thread into a temporary file, and whether the item
                // is an image is passed along.
                return EncryptedFileManager.decryptToTempFile(PictureViewActivity.this, bean.mUri,
                        MediaTypeChecker.isImage(bean.mType));
            }

            @Override
            protected void onPostExecute(File file) {
                // Nothing is shared if decryption gave no file or the screen is closing by then.
                if (file != null && !isFinishing()) {
                    shareHelper.share(root, Uri.fromFile(file), null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Tells the caller what changed: 1 deleted, 2 moved out of an album, 4 gallery changed, 5 moved. */
    public void setIsNeedRefresh(int refresh) {
        // Each call replaces the previous result, so only the last change reaches the caller.
        setResult(RESULT_OK, new Intent().putExtra("refresh", refresh));
    }

    /** Leaves without a transition. */
    public void finishWithNothing() {
        finish();
        // Called after finish so that the closing animation is suppressed.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview gets first claim on every result; only the results it does not handle are
        // dealt with below.
        if (previewView.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Requests 256 and 258 return a uri that is added to the preview. The gallery entrance
        // then reports 4, and entrances 3 and 4 report 1.
        if (requestCode == 256 || requestCode == 258) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                previewView.addUri(data.getData());
                if (entrance >= 2) {
                    setIsNeedRefresh(entrance == 2 ? 4 : 1);
                }
            }
        } else if (requestCode == 257) {
            // Request 257 reloads the list around the last shown position, from the source that
            // matches how the preview was opened.
            int position = previewView.mLastPosition;
            if (previewView.getIsPrivate()) {
                previewView.startGettingPrivateDataTask(position);
            } else if (entrance == 4) {
                // The album entrance reloads only its own bucket.
                previewView.startGettingOtherDataTask(position, previewView.getOtherBucketId());
            } else {
                previewView.gettingData(position, false);
            }
        }
    }

    @Override
    public void onThemeChanged() {
        previewView.doThemeChanged(getPrimaryColor(), getEmphasisColor());
    }

    @Override
    public void onColorChanged() {
        previewView.doColorUIChange(getPrimaryColor(), getEmphasisColor());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lifecycle calls reach the preview after the activity's own handling.
        previewView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        previewView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareHelper.destroy();
        previewView.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes the share panel if it is open, then lets the preview consume it; only
        // if neither does so does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && (shareHelper.handleBack() || previewView.onKeyUp(keyCode, event))) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
