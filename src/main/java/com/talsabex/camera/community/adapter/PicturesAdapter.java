/*
 * Feeds a ListView with PhotoItem rows through ItemHolder. Every row gets a share button, and its
 * click passes that row's item to the CommunityHelper set through setCommunityHelper. getItemId
 * returns the photo id. getData exposes the backing list itself, so changes made through it show
 * after the next notify.
 */
package com.talsabex.camera.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.talsabex.camera.community.bean.PhotoItem;
import com.talsabex.camera.community.utils.CommunityHelper;

import java.util.ArrayList;

/** Another user's pictures, each with a share button. */
public class PicturesAdapter extends BaseAdapter {

    private final ArrayList<PhotoItem> items;
    /**
     * Looked up when the button is clicked, not when the row binds. It may be set after rows are
     * drawn, but it must be set before a share button is tapped.
     */
    private CommunityHelper communityHelper;

    public PicturesAdapter(Activity activity, ArrayList<PhotoItem> items, boolean isSelf, ShareImageHelper shareHelper) {
        this.items = items;
    }

    public void setCommunityHelper(CommunityHelper helper) {
        communityHelper = helper;
    }

    public ArrayList<PhotoItem> getData() {
        return items;
    }

    public void addData(ArrayList<PhotoItem> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = ItemHolder.of(convertView, parent);
        final PhotoItem item = items.get(position);
        holder.bindPhoto(item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communityHelper.sharePhoto(item);
            }
        });
        return holder.itemView;
    }
}
