/*
 * Binds a list of AppDistrItem to list rows. Each row shows the item's name and its icon, loaded
 * by Glide from iconUrl, with the same drawable used as placeholder and on failure. A tap on the
 * row's container records "tools_c_" plus the item's statisticsKey and opens
 * AppDistrDetailsActivity with the item passed as a serializable extra. A ViewHolder kept in each
 * row's tag means recycled rows skip repeated findViewById lookups.
 */
package com.talsabex.camera.distribution;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.retipuj.R;
import com.talsabex.camera.background.pro.EventTracker;

import java.util.ArrayList;

public class AppDistrAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<AppDistrItem> items;

    public AppDistrAdapter(Activity act, ArrayList<AppDistrItem> data) {
        activity = act;
        items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index serves as the id, so ids follow positions rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters from the layout are not
            // applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.support_simple_spinner_dropdown_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(com.ygy.mini.two.photo.R.id.gg);
            viewHolder.titleView = (TextView) convertView.findViewById(com.ygy.mini.two.photo.R.id.gh);
            viewHolder.container = (LinearLayout) convertView.findViewById(com.ygy.mini.two.photo.R.id.gf);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppDistrItem item = items.get(position);
        Glide.with(activity)
                .load(item.iconUrl)
                .placeholder(com.facebook.ads.R.drawable.notification_tile_bg)
                .error(com.facebook.ads.R.drawable.notification_tile_bg)
                .into(viewHolder.iconView);
        viewHolder.titleView.setText(item.name);
        // A new listener is set on every bind, so a recycled row opens the item now at its
        // position, not the one it showed before.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again when the row is tapped, and a null entry does nothing.
                AppDistrItem entity = items.get(position);
                if (entity != null) {
                    EventTracker.trackEvent("tools_c_" + entity.statisticsKey);

                    Intent intent = new Intent(activity, AppDistrDetailsActivity.class);
                    // The key must match the one AppDistrDetailsActivity reads, and the item must
                    // be Serializable for the extra to carry it.
                    intent.putExtra(AppDistrDetailsActivity.EXTRA_KEY_DATA_ITEM, entity);
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder{
        private LinearLayout container;
        private ImageView iconView;
        private TextView titleView;
    }
}
