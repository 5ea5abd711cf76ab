/*
 * Binds a mixed list of store packs to rows of R.layout.store_item. Each row's state is read at
 * bind time from the repositories, ExtraDataManager, ExtraUnlockUtils and DownloadManager, so
 * notifyDataSetChanged is how rows pick up a new state. Items are FilterInfo, or else treated as
 * ExtraItem. A tap stores the row's icon in StoreCache and then, by type, opens
 * FilterDetailsActivity, StoreNavigator's detail screen, payment in StoreActivity, or a download.
 */
package com.talsabex.camera.filterstore.download;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.talsabex.camera.extra.util.ExtraUnlockUtils;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.LocalFilterRepository;
import com.talsabex.camera.filterstore.data.RemoteFilterRepository;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.sticker.StickerBean;
import com.talsabex.camera.store.activity.StoreActivity;
import com.talsabex.camera.store.util.StoreCache;
import com.talsabex.camera.store.util.StoreNavigator;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of store packs (FilterInfo for filters and PIP, StickerInfo, ThemeInfo): icon, name,
 * description and state (installed, locked, download progress, free). A tap opens the pack's
 * details; a theme, which has no details screen, is downloaded (or bought when locked).
 */
public class FilterListAdapter extends BaseAdapter {

    /**
     * Given to setClassName, so the class is looked up by this name when the activity starts.
     */
    public static final String DETAILS_ACTIVITY = "com.talsabex.camera.filterstore.activity.FilterDetailsActivity";

    private final Activity activity;
    /**
     * The constructor keeps the caller's list itself, so later changes to that list show up here;
     * setData keeps a copy instead.
     */
    private List<?> data;
    /**
     * Colour of every row's state text; it starts as R.color.default_emphasis_color.
     */
    private int accentColor;

    public FilterListAdapter(Activity activity, List<?> data) {
        this.activity = activity;
        this.data = data;
        accentColor = activity.getResources().getColor(R.color.default_emphasis_color);
    }

    public void setData(List<?> data) {
        this.data = new ArrayList<Object>(data);
        notifyDataSetChanged();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when setData reorders items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row; every view in it is set again below, so nothing of its previous
        // item stays visible.
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.store_item, parent, false);
        final Object item = data.get(position);
        final KPNetworkImageView icon = (KPNetworkImageView) row.findViewById(R.id.store_item_icon);
        TextView name = (TextView) row.findViewById(R.id.store_item_name);
        TextView desc = (TextView) row.findViewById(R.id.store_item_desc);
        TextView state = (TextView) row.findViewById(R.id.store_item_state);
        // Set before setImageUrl, which uses it as placeholder, as error image, and for an empty
        // URL.
        icon.setDefaultImageResId(R.drawable.filter_store_download_default);
        String pkg;
        if (item instanceof FilterInfo) {
            FilterInfo info = (FilterInfo) item;
            pkg = info.getPackageName();
            icon.setImageUrl(info.getIconUrl());
            name.setText(info.getName());
            desc.setText(info.getDescription());
        } else {
            ExtraItem extra = (ExtraItem) item;
            pkg = extra.getPackageName();
            icon.setImageUrl(extra.getIconUrl());
            name.setText(extra.getName());
            desc.setText(extra.getDescription());
        }
        // Progress counts only while the package is downloading, so a value left behind by
        // setProgress for an idle package is ignored.
        int progress = DownloadManager.getInstance().getStatus(pkg) == DownloadManager.STATE_DOWNLOADING
                ? DownloadManager.getInstance().getProgress(pkg) : -1;
        // Precedence is installed, then progress, then locked, then free. For example, a locked
        // pack that is downloading shows its percent.
        if (isInstalled(item)) {
            state.setText(R.string.store_state_installed);
        } else if (progress >= 0) {
            state.setText(progress + "%");
        } else if (isLocked(item)) {
            state.setText(R.string.store_state_locked);
        } else {
            // The text for a pack that is neither installed, downloading nor locked.
            state.setText(R.string.r6);
        }
        state.setTextColor(accentColor);
        // Set on every bind, so the listener always holds the item this row shows now.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the details screen shows the row's picture until its own preview has loaded
                StoreCache.drawable = icon.getDrawable();
                open(item);
            }
        });
        return row;
    }

    public static boolean isInstalled(Object item) {
        // A filter counts as installed when its repository (PIP or plain, by isPip) has a state
        // for the package name.
        if (item instanceof FilterInfo) {
            FilterInfo info = (FilterInfo) item;
            return (info.isPip() ? RemoteFilterRepository.getInstance() : LocalFilterRepository.getInstance())
                    .getState(info.getPackageName()) != null;
        }
        ExtraItem extra = (ExtraItem) item;
        // Any other item counts as installed when ExtraDataManager has a record for its package
        // name and type.
        return ExtraDataManager.getInstance().query(extra.getPackageName(), extra.getType()) != null;
    }

    public static boolean isLocked(Object item) {
        if (item instanceof FilterInfo) {
            FilterInfo info = (FilterInfo) item;
            // Locked means getLockState() equals 1 and ExtraUnlockUtils has not unlocked the
            // package.
            return info.getLockState() == 1 && !ExtraUnlockUtils.getInstance().isUnlocked(info.getPackageName());
        }
        ExtraItem extra = (ExtraItem) item;
        return extra.isLocked() && !ExtraUnlockUtils.getInstance().isUnlocked(extra.getPackageName());
    }

    private void open(Object item) {
        // The entrance comes from the intent that opened this activity, and is -1 when that extra
        // is absent.
        int entrance = activity.getIntent().getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1);
        if (item instanceof FilterInfo) {
            Intent intent = new Intent().setClassName(activity, DETAILS_ACTIVITY);
            intent.putExtra("extra_contentInfoBO", (FilterInfo) item);
            intent.putExtra("extra_store_entrance", entrance);
            intent.putExtra("extra_type_is_pip", ((FilterInfo) item).isPip());
            intent.putExtra("extra_res_type", FilterState.TYPE_ONLINE);
            // The details screen reports back to this activity's onActivityResult with request
            // code 1002.
            activity.startActivityForResult(intent, 1002);
        } else if (item instanceof StickerBean) {
            StoreNavigator.startDetail(activity, (StickerBean) item, entrance);
        } else if (isLocked(item)) {
            if (activity instanceof StoreActivity) {
                ((StoreActivity) activity).pay((ExtraItem) item);
            }
        } else if (!isInstalled(item)) {
            DownloadManager.getInstance().startDownload((ExtraItem) item, 1);
            // startDownload sets the progress to 0 before returning, so this refresh already shows
            // 0% on the row.
            notifyDataSetChanged();
        }
    }
}
