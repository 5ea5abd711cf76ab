/*
 * Binds the user's PhotoItem list into ItemHolder rows without a share button, and gives each
 * holder the current ImageRequestHelper before it binds. setData swaps in the caller's list, and
 * addData appends to whichever list is current. Both redraw every row.
 */
package com.talsabex.camera.community.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.talsabex.camera.community.bean.PhotoItem;
import com.talsabex.camera.community.utils.ImageRequestHelper;

import java.util.ArrayList;

/** The signed-in user's own pictures ("my works"). */
public class WorkListAdapter extends RecyclerView.Adapter<ItemHolder> {

    private ArrayList<PhotoItem> items;
    private ImageRequestHelper imageRequestHelper;

    public WorkListAdapter(Activity activity, ArrayList<PhotoItem> items, boolean isSelf, ShareImageHelper shareHelper) {
        this.items = items;
    }

    public void setImageRequestHelper(ImageRequestHelper helper) {
        imageRequestHelper = helper;
    }

    /**
     * Returns the backing list, not a copy; a caller that changes it must notify the adapter
     * itself.
     */
    public ArrayList<PhotoItem> getData() {
        return items;
    }

    public void setData(ArrayList<PhotoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PhotoItem> more) {
        items.addAll(more);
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
        holder.imageHelper = imageRequestHelper;
        // A null share listener hides the share button.
        holder.bindPhoto(items.get(position), null);
    }
}
