/*
 * Shows a login button that hands this activity to LoginManager. On success it posts
 * CommunityEvent type 2001 on the default EventBus, sets RESULT_OK for the caller and closes. On
 * failure it stays open with a short toast, so the user can try again.
 */
package com.talsabex.camera.community.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsabex.camera.community.bean.CommunityEvent;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.community.utils.LoginManager;
import com.ygy.mini.two.photo.R;

import de.greenrobot.event.EventBus;

/** Signs in to the community; a success tells the other screens (CommunityEvent 2001). */
public class CommunityLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_login);
        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(R.id.k5), getString(R.string.community_login));
        findViewById(R.id.community_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().login(CommunityLoginActivity.this, new LoginManager.LoginCallback() {
                    public void onSuccess() {
                        // Subtype 0 and no photo: the login event carries no payload, only its
                        // type.
                        EventBus.getDefault().post(new CommunityEvent(2001, 0, null));
                        // RESULT_OK tells a screen that started this one for a result that the
                        // login went through.
                        setResult(RESULT_OK);
                        finish();
                    }

                    public void onFailed() {
                        Toast.makeText(CommunityLoginActivity.this, R.string.community_login_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
