/*
 * Puts the VIP offer in an AlertDialog over the given activity. Its Subscribe button builds a
 * SubscriptionHelper, which first checks for an existing subscription and buys the yearly one only
 * if there is none. Unlike SVipActivity, it never closes the activity, and an already-subscribed
 * user sees nothing more. The owning screen calls destroy(), or its alias release(), to close the
 * dialog and silence the helper.
 */
package com.talsabex.camera.vip.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ygy.mini.two.photo.R;

/**
 * The VIP offer a screen shows (source = where it was opened): Subscribe buys the yearly
 * subscription through SubscriptionHelper and tells the user how it went.
 */
public class SubscriptionDialog {

    private final Activity activity;
    private AlertDialog dialog;
    private SubscriptionHelper helper;

    public SubscriptionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int source) {
        // A finishing activity gets no dialog, and show() returns without doing anything.
        if (activity.isFinishing()) {
            return;
        }
        // Closes any dialog this object showed before, so repeated show() calls leave only one on
        // screen.
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.subscription_title)
                .setMessage(R.string.subscription_message)
                .setPositiveButton(R.string.subscription_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        subscribe(source);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void subscribe(int source) {
        // Any earlier helper is silenced, so only the newest purchase flow reports back.
        if (helper != null) {
            helper.dispose();
        }
        helper = new SubscriptionHelper(activity, new SubscriptionHelper.Callback(activity) {
            @Override
            public void onSubscribed(boolean shouldShowSubscribeDialog) {
                // Already subscribed gives false, and the method then does nothing and shows no
                // message.
                if (shouldShowSubscribeDialog) {
                    helper.startPurchase(SubscriptionHelper.SKU_YEARLY, true);
                }
            }

            @Override
            public void onPurchased(String sku, boolean isYearly) {
                Toast.makeText(activity, R.string.purchase_done, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(activity, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
            }
        }, source);
        helper.show();
    }

    /** True when the result belonged to the subscription purchase. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false while no helper exists. Otherwise it is whatever
        // SubscriptionHelper.handleActivityResult returns, which is false.
        return helper != null && helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two more names for handleActivityResult, with the same result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return handleActivityResult(requestCode, resultCode, data); }
    public boolean handleResult(int requestCode, int resultCode, Intent data) { return handleActivityResult(requestCode, resultCode, data); }

    public void dismiss() {
        // Skips a dialog that was never shown or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The dialog is closed and the helper disposed, but the helper field stays set.
     */
    public void destroy() {
        dismiss();
        if (helper != null) {
            helper.dispose();
        }
    }

    public void release() { destroy(); }
}
