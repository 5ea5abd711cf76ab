/*
 * Holds the views of one community_item row and binds a post, topic or photo into it, choosing
 * which views show. Rows come from of(), which either takes the holder back from a ListView
 * convert view by its tag or inflates a new row, so ListView and RecyclerView adapters can both
 * use it. Each bind sets every view's visibility and the row's click listener again, because a
 * recycled row may still hold another kind's state. Pictures load through the optional
 * ImageRequestHelper or through AsyncImageLoader.
 */
package com.talsabex.camera.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsabex.camera.community.activity.OthersActivity;
import com.talsabex.camera.community.bean.FeedItem;
import com.talsabex.camera.community.bean.PhotoItem;
import com.talsabex.camera.community.bean.TopicItem;
import com.talsabex.camera.community.utils.AsyncImageLoader;
import com.talsabex.camera.community.utils.ImageRequestHelper;
import com.ygy.mini.two.photo.R;

/** One row of the community lists (a post, a topic, a photo or a user), shared by their adapters. */
class ItemHolder extends RecyclerView.ViewHolder {

    final ImageView avatar;
    final TextView name;
    final ImageView image;
    final TextView text;
    final TextView share;
    /** Loads the row's pictures when the list has one; AsyncImageLoader otherwise. */
    ImageRequestHelper imageHelper;

    ItemHolder(View view) {
        super(view);
        // The tag lets of() find this holder again from a recycled convert view.
        view.setTag(this);
        avatar = (ImageView) view.findViewById(R.id.community_avatar);
        name = (TextView) view.findViewById(R.id.community_name);
        image = (ImageView) view.findViewById(R.id.community_image);
        text = (TextView) view.findViewById(R.id.community_text);
        share = (TextView) view.findViewById(R.id.community_share);
    }

    static ItemHolder of(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return (ItemHolder) convertView.getTag();
        }
        // Not attached to the parent here; the list attaches the row itself.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_item, parent, false));
    }

    private void show(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void load(String url, ImageView view) {
        // Clears the old picture first, so a recycled row does not show it while the new one
        // loads.
        view.setImageDrawable(null);
        // List adapters that never set imageHelper always load through AsyncImageLoader.
        if (imageHelper != null) {
            imageHelper.load(url, view);
        } else {
            AsyncImageLoader.getInstance().loadImage(view.getContext(), url, view);
        }
    }

    /** A post: its author (a tap opens the author's page), picture and text. */
    void bindFeed(final FeedItem item, boolean withPicture) {
        show(avatar, true);
        show(name, true);
        show(image, withPicture);
        // Text shows only together with the picture, so without it the row is just avatar and
        // name.
        show(text, withPicture);
        show(share, false);
        load(item.getHeadUrl(), avatar);
        name.setText(item.getUserName());
        // Picture and text are filled only when shown; hidden views keep whatever they held
        // before.
        if (withPicture) {
            load(item.getImageUrl(), image);
            text.setText(item.getText());
        }
        // The listener holds this item, so it is replaced on every bind to point at the current
        // post.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                context.startActivity(new Intent(context, OthersActivity.class)
                        .putExtra("othersAccountId", item.getUserId())
                        .putExtra("imageUrl", item.getHeadUrl())
                        .putExtra("userName", item.getUserName()));
            }
        });
    }

    void bindTopic(TopicItem item) {
        show(avatar, false);
        show(name, true);
        show(image, true);
        show(text, false);
        show(share, false);
        name.setText(item.getTitle());
        load(item.getImageUrl(), image);
        // Topics and photos clear the row listener, so a recycled post row does not still open a
        // user page.
        itemView.setOnClickListener(null);
    }

    /** A photo; the share button shows when a listener is given. */
    void bindPhoto(PhotoItem item, View.OnClickListener onShare) {
        show(avatar, false);
        show(name, false);
        show(image, true);
        show(text, true);
        show(share, onShare != null);
        load(item.getImageUrl(), image);
        text.setText(item.getText());
        // A null listener also clears any earlier one left on a recycled row.
        share.setOnClickListener(onShare);
        itemView.setOnClickListener(null);
    }
}
