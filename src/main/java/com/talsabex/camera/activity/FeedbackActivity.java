/*
 * Lets the user type feedback. When send is pressed, the text is trimmed and handed to
 * FeedbackHelper along with a handler bound to this activity's thread; blank text only shows a
 * toast.
 */
package com.talsabex.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.feedback.FeedbackHelper;
import com.ygy.mini.two.photo.R;

/**
 * Write feedback and send it: FeedbackHelper opens the mail app with the text.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

    /**
     * Created along with the activity on the main thread, so work posted to it runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(R.id.k5), getString(R.string.about_feedback));
        feedbackText = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes text made only of spaces count as empty.
        String text = feedbackText.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        FeedbackHelper.getInstance().sendFeedback(this, handler, text);
    }
}
