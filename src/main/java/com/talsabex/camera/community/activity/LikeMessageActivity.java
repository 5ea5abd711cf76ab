/*
 * Reuses the notice screen and changes only its title and the kind "likes" sent with the request.
 */
package com.talsabex.camera.community.activity;

import com.ygy.mini.two.photo.R;

/** The notices of likes on the signed-in user's pictures. */
public class LikeMessageActivity extends CommunityMessageActivity {

    @Override
    int getTitleRes() {
        return R.string.community_likes;
    }

    @Override
    String getKind() {
        return "likes";
    }
}
