/*
 * Publishes one saved picture. startConfirmReleaseActivity puts the file path, topic id and an
 * edited flag into the intent, and onCreate previews the file. publish() reads the whole file into
 * memory and passes it with the typed text to CommunityApi. The reply comes back on a Handler,
 * which enables the button again; on success it posts CommunityEvent 2006 with the returned
 * PhotoItem before closing. On failure the screen stays, so the user can retry.
 */
package com.talsabex.camera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsabex.camera.background.pro.StatisticsUtils;
import com.talsabex.camera.community.bean.CommunityEvent;
import com.talsabex.camera.community.bean.PhotoItem;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.filterstore.utils.CommunityApi;
import com.ygy.mini.two.photo.R;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Publishing: shows the picture the editor or collage saved, with a text field, and posts both to
 * the community server. A published picture is announced as a list change (CommunityEvent 2006).
 */
public class ConfirmReleaseActivity extends AppCompatActivity {

    /**
     * File path from the intent. It is read for the preview and again at publish time, so the file
     * must still exist when the button is tapped.
     */
    private String path;
    private EditText textView;
    private View publishButton;

    /**
     * Runs on the main thread with CommunityApi's answer; what 1 carries the published PhotoItem.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Enabled again for either outcome, so a failed post can be retried.
            publishButton.setEnabled(true);
            if (msg.what == 1) {
                EventBus.getDefault().post(new CommunityEvent(2006, 0, (PhotoItem) msg.obj));
                Toast.makeText(ConfirmReleaseActivity.this, R.string.community_published, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ConfirmReleaseActivity.this, R.string.community_publish_failed, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * A topicId of 0 and edited false are also what publish uses when these extras are missing.
     */
    public static void startConfirmReleaseActivity(Activity activity, String path, int topicId, boolean edited) {
        Intent intent = new Intent(activity, ConfirmReleaseActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("topicId", topicId);
        intent.putExtra("edited", edited);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_release);
        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(R.id.k5), getString(R.string.community_release));
        path = getIntent().getStringExtra("path");
        ((ImageView) findViewById(R.id.release_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        textView = (EditText) findViewById(R.id.release_text);
        publishButton = findViewById(R.id.release_publish);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void publish() {
        String token = CommunityAccount.getToken();
        // Without a token nothing is read or sent, and the button stays enabled.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, R.string.community_need_login, Toast.LENGTH_LONG).show();
            return;
        }
        byte[] image;
        try {
            File file = new File(path);
            // readFully must fill exactly file.length() bytes, and it throws if fewer are there. A
            // missing file throws from the stream constructor. Both cases end in the failure
            // toast.
            image = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(image);
            in.close();
        } catch (Exception e) {
            Toast.makeText(this, R.string.community_publish_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // The statistics event is sent before the upload and records whether the picture came
        // through the editor.
        StatisticsUtils.uploadEvent(getIntent().getBooleanExtra("edited", false) ? "commu_publish_edited" : "commu_publish");
        // Disabled while the request runs, so a second tap cannot post the same picture twice.
        publishButton.setEnabled(false);
        CommunityApi.publish(handler, token, image, textView.getText().toString(),
                getIntent().getIntExtra("topicId", 0), 0);
    }
}
