/*
 * Lets the signed-in user edit their display name and avatar. onCreate fills the fields from
 * CommunityAccount's stored UserInfo, preferring the local avatar file and falling back to loading
 * headUrl. A tap on the avatar opens the picker. onActivityResult writes the chosen picture to a
 * new file, stores it at once under the stored name and broadcasts its path. Save stores the
 * edited name together with the current headPath, which already points at a newly picked avatar if
 * there is one.
 */
package com.talsabex.camera.community.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsabex.camera.community.bean.UserInfo;
import com.talsabex.camera.community.utils.AsyncImageLoader;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.filterstore.imageloade.ImageFileUtils;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The signed-in user's name and avatar. The avatar comes from the camera or the album
 * (PersonalPicturePWActivity) and is announced at once; Save returns the name with result 4001.
 */
public class AccountSettingActivity extends AppCompatActivity {

    /**
     * Request code for the picture picker; onActivityResult ignores every other request.
     */
    private static final int PICK_AVATAR = 1;

    private EditText nameView;
    private ImageView avatarView;
    /**
     * Local avatar path. It starts as the stored one and is replaced by the file set in
     * onActivityResult; saveAccount always stores this value.
     */
    private String headPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_account);
        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(R.id.k5), getString(R.string.community_account));
        nameView = (EditText) findViewById(R.id.account_name);
        avatarView = (ImageView) findViewById(R.id.account_avatar);
        UserInfo info = CommunityAccount.getUserInfo();
        // Without a signed-in user there is nothing to edit, so the screen closes before any
        // listener is set.
        if (info == null) {
            finish();
            return;
        }
        nameView.setText(info.getName());
        headPath = info.getHeadPath();
        // An empty path, or a file deleted since it was stored, makes the screen load headUrl
        // instead.
        if (headPath.length() > 0 && new File(headPath).exists()) {
            avatarView.setImageBitmap(BitmapFactory.decodeFile(headPath));
        } else {
            AsyncImageLoader.getInstance().loadImage(this, info.getHeadUrl(), avatarView);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AccountSettingActivity.this, PersonalPicturePWActivity.class),
                        PICK_AVATAR);
            }
        });
        findViewById(R.id.account_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameView.getText().toString();
                saveAccount(name);
                setResult(CommunityMainActivity.UPDATE_ACCOUNT_RESULT_CODE, new Intent().putExtra("name", name));
                finish();
            }
        });
    }

    /**
     * Keeps the stored token, account id and headUrl, and replaces only the name and the local
     * avatar path.
     */
    private void saveAccount(String name) {
        UserInfo info = CommunityAccount.getUserInfo();
        CommunityAccount.save(CommunityAccount.getToken(), CommunityAccount.getAccountId(),
                new UserInfo(name, headPath, info.getHeadUrl()));
    }

    /** The picker answers 1001 (camera wrote the avatar file) or 2001 (album, the picture in data). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_AVATAR) {
            return;
        }
        // The destination is named before the result code is checked. On a camera result nothing
        // is copied and headPath simply takes this name, so it has to match the file the camera
        // wrote.
        File head = new File(ImageFileUtils.getImageDir(), ImageFileUtils.getImageName());
        try {
            if (resultCode == PersonalPicturePWActivity.ALBUM_SELECT && data != null && data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(head);
                byte[] buffer = new byte[8192];
                int n;
                // Copies the album picture in 8 KB chunks until read reports no more bytes.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } else if (resultCode != PersonalPicturePWActivity.CAMERA_TAKE) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        headPath = head.getPath();
        avatarView.setImageBitmap(BitmapFactory.decodeFile(headPath));
        // Saves the stored name, not the text in the field, so picking an avatar does not commit
        // an unsaved name edit.
        saveAccount(CommunityAccount.getUserInfo().getName());
        // Other screens get the new avatar file through this broadcast, with its path under
        // "fileName".
        sendBroadcast(new Intent(CommunityMainActivity.UPDATE_HEAD_PORTRAIT_ACTION).putExtra("fileName", headPath));
    }
}
