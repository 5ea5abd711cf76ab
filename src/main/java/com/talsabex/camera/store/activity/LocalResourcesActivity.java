/*
 * Lists the installed packs of one store tab and deletes them on request. The tab comes from the
 * intent and picks both the title and the source: the filter tabs read FilterStates from a filter
 * repository, the sticker and theme tabs read ExtraBeans from ExtraDataManager. The adapter is
 * backed by the packs list, so load refills that list and notifies the adapter, and every delete
 * ends with a load. Deleted filters pile up in a list that is set again as the activity result on
 * each delete, so the caller receives all of them.
 */
package com.talsabex.camera.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talsabex.camera.camera.photostick.PhotoStickManager;
import com.talsabex.camera.extra.bean.ExtraBean;
import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.FilterRepository;
import com.talsabex.camera.filterstore.data.LocalFilterRepository;
import com.talsabex.camera.filterstore.data.RemoteFilterRepository;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/**
 * The packs installed from the store, of one tab (0 filters, 1 stickers, 2 themes, 3 PIP); each
 * can be deleted. Deleted filters come back as result 3002, PIP packs as 3003, with the list
 * "mDeleteLocalFilterList".
 */
public class LocalResourcesActivity extends CustomThemeActivity {

    /**
     * Indexed by tab number 0 to 3, so the order must follow the tab numbers.
     */
    private static final int[] TITLES = {R.string.r5, R.string.rk, R.string.ro, R.string.rh};

    /**
     * 0 filters, 1 stickers, 2 themes, 3 PIP; onCreate keeps it within 0..3, so TITLES and the
     * branches below never see another value.
     */
    private int tab;
    /**
     * Holds FilterState items for tabs 0 and 3 and ExtraBean items for tabs 1 and 2; the adapter
     * reads this same list.
     */
    private final ArrayList<Object> packs = new ArrayList<Object>();
    /**
     * Every filter deleted while this screen is open, returned as a whole in the result.
     */
    private final ArrayList<FilterState> deleted = new ArrayList<FilterState>();
    private ArrayAdapter<Object> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_resources);
        tab = getIntent().getIntExtra(StoreNavigator.EXTRA_LOCAL_TAB, 0);
        // An out-of-range extra, e.g. 7, falls back to the filters tab instead of indexing past
        // TITLES.
        if (tab < 0 || tab > 3) {
            tab = 0;
        }
        ((TextView) findViewById(R.id.store_title)).setText(TITLES[tab]);
        findViewById(R.id.store_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Resource 0 is passed because getView inflates its own row layout and never uses the base
        // class's.
        adapter = new ArrayAdapter<Object>(this, 0, packs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.local_item, parent, false);
                final Object pack = getItem(position);
                ((TextView) row.findViewById(R.id.local_item_name)).setText(pack instanceof FilterState
                        ? ((FilterState) pack).getName() : ((ExtraBean) pack).getName());
                // The listener is set again on every bind, so a recycled row deletes the pack it
                // shows now, not the one it was first made for.
                row.findViewById(R.id.local_item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(pack);
                    }
                });
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.local_list);
        list.setEmptyView(findViewById(R.id.local_empty));
        list.setAdapter(adapter);
        load();
    }

    private FilterRepository repository() {
        // PIP packs (tab 3) come from the remote filter repository and plain filters from the
        // local one; load and delete both go through this choice, so they always use the same
        // repository.
        return tab == 3 ? RemoteFilterRepository.getInstance() : LocalFilterRepository.getInstance();
    }

    private void load() {
        packs.clear();
        if (tab == 0 || tab == 3) {
            packs.addAll(repository().getFilterStates());
        } else {
            // Tab 1 queries stickers and tab 2 themes.
            packs.addAll(ExtraDataManager.getInstance().queryAll(tab == 1 ? ExtraItem.TYPE_STICKER : ExtraItem.TYPE_THEME));
        }
        adapter.notifyDataSetChanged();
    }

    private void delete(Object pack) {
        if (pack instanceof FilterState) {
            FilterState state = (FilterState) pack;
            repository().delete(state.getPackageName());
            deleted.add(state);
            // The result is replaced on each delete by the whole growing list, with code 3003 for
            // PIP and 3002 for filters; deleting two filters leaves result 3002 carrying both.
            setResult(tab == 3 ? 3003 : 3002, new Intent().putExtra("mDeleteLocalFilterList", deleted));
        } else {
            ExtraBean bean = (ExtraBean) pack;
            ExtraDataManager.getInstance().delete(bean);
            // After a sticker or theme pack is removed, PhotoStickManager is refreshed and a
            // broadcast carries the pack's package name and type to whoever listens for
            // uninstalls.
            PhotoStickManager.getInstance().refresh();
            sendBroadcast(new Intent(DownloadManager.ACTION_ZIP_UNINSTALLED)
                    .putExtra("packageName", bean.getPackageName()).putExtra("type", bean.getType()));
        }
        // Reloading from the source drops the deleted pack, and the empty view shows once nothing
        // is left.
        load();
    }
}
