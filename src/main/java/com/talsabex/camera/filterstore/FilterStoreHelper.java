/*
 * Shows one progress dialog per helper during a pack download and closes it when progress reaches
 * 100 or the download fails. The dialog is built on the first show and reused, so every show
 * starts again from zero; destroy drops it, and the next show builds a fresh one. prepare, reset
 * and release are other names for the same steps.
 */
package com.talsabex.camera.filterstore;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ygy.mini.two.photo.R;

/**
 * The dialog a details screen shows while its pack downloads (where ads are on, an ad would
 * share it): progress in percent, closed when done or failed.
 */
public class FilterStoreHelper {

    private final Activity activity;
    private ProgressDialog dialog;

    public FilterStoreHelper(Activity activity) {
        this.activity = activity;
    }

    public void showDownloadDialog() {
        showDownloadDialog(false);
    }

    /** withAd: the free packs' dialog, which an ad may share. */
    public void showDownloadDialog(boolean withAd) {
        // Showing a dialog for an activity that is finishing can fail, so nothing is shown then.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setMessage(activity.getString(R.string.store_downloading));
        }
        dialog.setProgress(0);
        dialog.show();
    }

    public void prepare() {
        showDownloadDialog();
    }

    public void updateProgress(int progress) {
        // Progress that arrives before the first show is ignored.
        if (dialog == null) {
            return;
        }
        dialog.setProgress(progress);
        // Values of 100 or more close the dialog; lower values only move the bar.
        if (progress >= 100) {
            dialog.dismiss();
        }
    }

    public void onDownloadFailed() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void reset() {
        onDownloadFailed();
    }

    public void destroy() {
        onDownloadFailed();
        // Dropping the dialog lets the next show build a new one.
        dialog = null;
    }

    public void release() {
        destroy();
    }
}
