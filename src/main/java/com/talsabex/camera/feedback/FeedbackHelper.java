/*
 * Opens the device's mail app with a feedback message already filled in. One shared instance is
 * made on first use. sendFeedback builds the mail intent on a new thread, with the app summary in
 * the subject and the app and device summaries in the body, then hands the launch to the caller's
 * handler, whose thread runs startActivity.
 */
package com.talsabex.camera.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.talsabex.camera.info.AppInfo;
import com.talsabex.camera.info.DeviceInfo;

/**
 * Sends feedback as a mail to the feedback address, with the app and device summaries appended.
 */
public class FeedbackHelper {

    public static final String FEEDBACK_ADDRESS = "feedback@camera.example";

    private static FeedbackHelper sInstance;

    /**
     * Synchronized, so threads racing on the first call still get one shared instance.
     */
    public static synchronized FeedbackHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FeedbackHelper();
        }
        return sInstance;
    }

    public void sendFeedback(Activity activity, Handler handler) {
        // With no text, the body starts with the two line breaks that come before the summaries.
        sendFeedback(activity, handler, "");
    }

    /** Builds the mail off the caller's thread and opens the mail app through the handler. */
    public void sendFeedback(final Activity activity, final Handler handler, final String text) {
        new Thread("feedback") {
            @Override
            public void run() {
                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + AppInfo.getSummary());
                intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + AppInfo.getSummary() + "\n" + DeviceInfo.getSummary());
                handler.post(new Runnable() {
                    public void run() {
                        // When no app takes a mailto intent, the exception is dropped and nothing
                        // is shown.
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ignore) {
                        }
                    }
                });
            }
        }.start();
    }
}
