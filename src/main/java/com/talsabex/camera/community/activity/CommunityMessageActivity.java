/*
 * Lists the user's notices. It requests them from CommunityApi with the stored token and a kind
 * string, and a main-thread Handler appends the reply to a FollowAdapter. Subclasses change only
 * the title and the kind, through getTitleRes and getKind, which onCreate reads once.
 */
package com.talsabex.camera.community.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsabex.camera.community.adapter.FollowAdapter;
import com.talsabex.camera.community.bean.FeedItem;
import com.talsabex.camera.community.bean.FollowingResponse;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.filterstore.utils.CommunityApi;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/** The signed-in user's notices (who liked, followed or commented), from the community server. */
public class CommunityMessageActivity extends AppCompatActivity {

    private FollowAdapter adapter;

    /**
     * CommunityApi answers through this handler. what 1 carries a FollowingResponse whose feeds
     * are appended; any other code shows the load-failed toast.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.addData(((FollowingResponse) msg.obj).getFeeds());
            } else {
                Toast.makeText(CommunityMessageActivity.this, R.string.community_load_failed, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_list);
        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(R.id.k5), getString(getTitleRes()));
        // The adapter is created before the request because the handler's reply uses it. The
        // default type 0 means rows show their picture and text.
        adapter = new FollowAdapter(this, new ArrayList<FeedItem>(), null);
        ((ListView) findViewById(R.id.community_list)).setAdapter(adapter);
        CommunityApi.requestMessages(handler, CommunityAccount.getToken(), getKind(), 0);
    }

    /**
     * Both hooks are package-private, so only subclasses in this package can override them.
     */
    int getTitleRes() {
        return R.string.community_notices;
    }

    String getKind() {
        return "all";
    }
}
