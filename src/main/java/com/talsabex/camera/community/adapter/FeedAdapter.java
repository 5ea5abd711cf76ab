/*
 * Binds each FeedItem into a shared ItemHolder row with its picture, and appends later pages
 * through addData. When the entry type is 2 and a share URL is set, the row whose post carries
 * that URL gets the shared background. Every other row is set back to transparent, since a
 * recycled row keeps its old colour.
 */
package com.talsabex.camera.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.talsabex.camera.community.bean.FeedItem;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/** The posts of the latest feed and of whom the user follows. */
public class FeedAdapter extends RecyclerView.Adapter<ItemHolder> {

    private final Context context;
    private final ArrayList<FeedItem> items;
    /**
     * Must be set before rows bind; unlike setShareUrl, changing it does not redraw.
     */
    private int enterType;
    private String shareUrl;

    public FeedAdapter(Context context, ArrayList<FeedItem> items) {
        this.context = context;
        this.items = items;
    }

    public void addData(ArrayList<FeedItem> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    /** In a share entry (type 2) the post of the shared link is marked. */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ItemHolder.of(null, parent);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        FeedItem item = items.get(position);
        holder.bindFeed(item, true);
        // Example: with type 2 and shareUrl "x", only posts whose shareUrl equals "x" are marked.
        // With any other type, or an empty shareUrl, no row is marked.
        boolean shared = enterType == 2 && !TextUtils.isEmpty(shareUrl) && shareUrl.equals(item.getShareUrl());
        holder.itemView.setBackgroundColor(shared ? context.getResources().getColor(R.color.community_shared_bg) : Color.TRANSPARENT);
    }
}
