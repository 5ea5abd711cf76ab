/*
 * A guide panel for one emoji pack: setRes fills the network image, description and button label
 * from an EmojiInfo, and the button opens the store page for that pack's package name. The host
 * context is cast to Activity once in the constructor and reused for navigation. setRes must run
 * before the button is tapped, since the click handler reads emojiInfo, which stays null until
 * then.
 */
package com.talsabex.camera.camera.photostick.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.image.emoji.model.EmojiInfo;
import com.talsabex.camera.store.util.StoreNavigator;
import com.ygy.mini.two.photo.R;

public class PhotoEmojiGuideView extends RelativeLayout {
    private EmojiInfo emojiInfo;
    private KPNetworkImageView imageView;
    private TextView descriptionView;
    private Button actionButton;

    public static final int MODE_DOWNLOAD = 1;

    public static final int MODE_UPDATE = 2;

    /**
     * Stays MODE_DOWNLOAD until setRes supplies another value.
     */
    private int mode = MODE_DOWNLOAD;

    private Activity activity;

    public PhotoEmojiGuideView(Context context) {
        this(context, null);
    }

    public PhotoEmojiGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException when built with a non-Activity context.
        activity = (Activity)context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.iu, this, true);
        imageView = (KPNetworkImageView) findViewById(R.id.ab_);
        descriptionView = (TextView) findViewById(R.id.aba);
        actionButton = (Button) findViewById(R.id.abb);
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both calls pass the same package name and other arguments; only the fourth
                // differs, 3 when hosted by MainActivity and 4 otherwise.
                if(activity instanceof MainActivity){
                    StoreNavigator.openStore(activity,
                            emojiInfo.getPackageName(), -1, -1, 3, 1007);
                }else{
                    StoreNavigator.openStore(activity,
                            emojiInfo.getPackageName(), -1, -1, 4, 1007);
                }
            }
        });
    }

    /**
     * 
     * @param mode 模式，有两种MODE_DOWNLOAD和MODE_UPDATE
     */
    public void setRes(int mode, EmojiInfo emojiInfo) {
        this.emojiInfo = emojiInfo;
        this.mode = mode;

        // A null emojiInfo throws NullPointerException here, before any child view is updated.
        imageView.setImageUrl(this.emojiInfo.getImageUrl());
        descriptionView.setText(this.emojiInfo.getDescription());
        actionButton.setText(this.emojiInfo.getButtonText());
        actionButton.setClickable(true);
    }
}
