/*
 * Shows a mixed list of TopicItem and FeedItem objects, with an optional header view at position
 * 0. View type 1 is the header and 0 is every data row. Positions are shifted by headerCount()
 * when items are read. Each data row gets the current ImageRequestHelper before binding, and any
 * item that is not a TopicItem is bound as a FeedItem.
 */
package com.talsabex.camera.community.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.talsabex.camera.community.bean.FeedItem;
import com.talsabex.camera.community.bean.TopicItem;
import com.talsabex.camera.community.utils.ImageRequestHelper;

import java.util.ArrayList;

/** The hot list: topics with posts among them, under an optional header row. */
public class MixedFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements must be TopicItem or FeedItem; anything else fails the cast in onBindViewHolder.
     */
    private ArrayList<Object> items;
    private View headerView;
    private ImageRequestHelper imageRequestHelper;

    public MixedFeedAdapter(Activity activity, ArrayList<Object> items, ShareImageHelper shareHelper) {
        this.items = items;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setImageRequestHelper(ImageRequestHelper helper) {
        imageRequestHelper = helper;
    }

    /**
     * Keeps the caller's list itself, so later addData calls append to that list.
     */
    public void setData(ArrayList<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Object> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // A view can have only one parent, so the header is removed from any earlier parent
            // before it is wrapped in a new holder.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            // An empty holder subclass, since the header needs no binding.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return ItemHolder.of(null, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        ItemHolder row = (ItemHolder) holder;
        // Set on every bind, so a recycled holder uses the helper that is current now.
        row.imageHelper = imageRequestHelper;
        // Example: with a header and 10 items, getItemCount is 11 and position 3 shows
        // items.get(2).
        Object item = items.get(position - headerCount());
        if (item instanceof TopicItem) {
            row.bindTopic((TopicItem) item);
        } else {
            row.bindFeed((FeedItem) item, true);
        }
    }
}
