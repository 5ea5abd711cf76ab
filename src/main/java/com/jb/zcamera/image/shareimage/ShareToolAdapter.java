/*
 * Backs a grid or list with ItemData entries and shows each through a ShareImageItem, reusing a
 * recycled item when it is given one.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of a share panel's grid, one {@link ShareImageItem} each.
 */
public class ShareToolAdapter extends BaseAdapter {

    private final Context context;
    private List<ShareImageItem.ItemData> data;

    public ShareToolAdapter(Context context, List<ShareImageItem.ItemData> data) {
        this.context = context;
        setData(data);
    }

    public void setData(List<ShareImageItem.ItemData> data) {
        // Null becomes an empty list, so getCount and getItem never meet null; a non-null list is
        // kept as passed, not copied.
        this.data = data != null ? data : new ArrayList<ShareImageItem.ItemData>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShareImageItem.ItemData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a ShareImageItem is ignored and a fresh item is built.
        ShareImageItem item = convertView instanceof ShareImageItem ? (ShareImageItem) convertView
                : new ShareImageItem(context);
        item.setItemData(getItem(position));
        return item;
    }
}
