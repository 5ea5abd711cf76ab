/*
 * Feeds a ListView from a list of FeedItem and reuses rows through ItemHolder.of with the convert
 * view. Only the type changes the layout. Type 1 binds avatar and name alone; any other type also
 * shows picture and text.
 */
package com.talsabex.camera.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talsabex.camera.community.bean.FeedItem;

import java.util.List;

/** Users in a list (type 1: whom a user follows); a tap opens that user's page. */
public class FollowAdapter extends BaseAdapter {

    private final List<FeedItem> items;
    /**
     * Defaults to 0, which shows pictures. It must be set before the list draws, because setType
     * does not notify the list.
     */
    private int type;

    public FollowAdapter(Context context, List<FeedItem> items, ListView listView) {
        this.items = items;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void addData(List<FeedItem> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FeedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = ItemHolder.of(convertView, parent);
        holder.bindFeed(items.get(position), type != 1);
        return holder.itemView;
    }
}
