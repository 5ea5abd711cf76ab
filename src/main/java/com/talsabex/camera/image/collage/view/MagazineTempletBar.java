/*
 * Fills a horizontal list with the magazine pages whose group matches the number of sources in the
 * magazine layout. It rebuilds that list only when the count changes. When a page is tapped, the
 * list is brought up to date, the row is highlighted and the page background is decoded. During
 * the decode the host Activity, which must implement CollageViewCallback, shows its spinner. When
 * the decode ends the bitmap, the list position and the page ratio go to the listener given to
 * init. Call setMagazineView, if you need it, before init, because otherwise the layout is looked
 * up by id.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.collage.CollageViewCallback;
import com.talsabex.camera.image.collage.templet.CollageTempletEntry;
import com.talsabex.camera.image.collage.templet.CollageTemplets;
import com.talsabex.camera.image.collage.util.MagazineBitmapListener;
import com.talsabex.camera.ui.HorizontalListView;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/**
 * The magazine tab: the pages for the picture count. A tap loads the page's background (the host
 * shows its spinner meanwhile) and hands it on with the page's index and ratio.
 */
public class MagazineTempletBar extends FrameLayout {

    public HorizontalListView mListView;
    public MagazineListAdapter mMagazineListAdapter;
    private MagazineCollageRelativeLayout magazineView;
    private MagazineBitmapListener listener;
    /**
     * The last picture count the list was built for. Starting at -1 forces the first sync to fill
     * the list, even for a count of 0.
     */
    private int count = -1;

    public MagazineTempletBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new HorizontalListView(context, null);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMagazineListAdapter = new MagazineListAdapter();
        mListView.setAdapter(mMagazineListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
    }

    /** The page the chosen templets go to; by default the screen's magazine layout. */
    public void setMagazineView(MagazineCollageRelativeLayout magazineView) {
        this.magazineView = magazineView;
    }

    public void init(MagazineBitmapListener listener) {
        this.listener = listener;
        // The list is filled here, so the layout must already be attached or set for its source
        // count to be found.
        syncItems();
    }

    /** Lists the pages for as many pictures as the magazine layout holds now. */
    private void syncItems() {
        if (magazineView == null) {
            // Used only when setMagazineView gave no layout; the lookup runs from the root view,
            // so it needs this bar to be in the same window.
            magazineView = (MagazineCollageRelativeLayout) getRootView().findViewById(R.id.z9);
        }
        // With no layout found, the count is 0, and the list then holds group 0 if one exists.
        int n = magazineView == null ? 0 : magazineView.sources.size();
        // Skips the clear and the notify when the count has not changed, so the adapter's
        // selection and rows stay put.
        if (n != count) {
            count = n;
            mMagazineListAdapter.items.clear();
            // A count with no group gives null, and the list is left empty.
            ArrayList<CollageTempletEntry> group = CollageTemplets.templetGroups.get(n);
            if (group != null) {
                mMagazineListAdapter.items.addAll(group);
            }
            mMagazineListAdapter.notifyDataSetChanged();
        }
    }

    private CollageViewCallback host() {
        // Casts the Context, so this bar must live in an Activity that implements
        // CollageViewCallback.
        return (CollageViewCallback) getContext();
    }

    private void select(final int position) {
        // Syncs first, so a position from a list that is out of date is checked against the
        // current items.
        syncItems();
        // Drops taps past the end, and taps made while a page is still loading, so only one
        // background decode runs at a time.
        if (position >= mMagazineListAdapter.items.size() || host().isLoadingMagazineProgressShowing()) {
            return;
        }
        mMagazineListAdapter.selected = position;
        mMagazineListAdapter.notifyDataSetChanged();
        final CollageTempletEntry entry = mMagazineListAdapter.items.get(position);
        new AsyncTask<Object, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                host().showLoadingMagazineProgress();
            }

            @Override
            protected Bitmap doInBackground(Object... params) {
                // BitmapFactory gives null when the resource cannot be decoded, and that null is
                // passed on as it is.
                return BitmapFactory.decodeResource(getResources(), entry.getBackgroundRes());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The spinner is dismissed before the listener runs, so the listener can apply the
                // page with the host already idle.
                host().dismissLoadingMagazineProgress();
                if (listener != null) {
                    listener.onTempletSelected(bitmap, position, entry.getRatio());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class MagazineListAdapter extends BaseAdapter {

        public final ArrayList<CollageTempletEntry> items = new ArrayList<CollageTempletEntry>();
        /**
         * The highlighted row, or -1 when no page has been chosen since construction.
         */
        private int selected = -1;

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is made on every call, and convertView is not used.
            ImageView view = new ImageView(getContext());
            // 64 dp in pixels; for example, a density of 3 gives 192 px wide and 19 px of padding
            // on each side.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
            view.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setPadding(size / 10, size / 10, size / 10, size / 10);
            CollageTempletEntry entry = items.get(position);
            // The page background sits under a drawing of its cells. The cells are opaque white on
            // the selected row and translucent white on the others.
            view.setImageDrawable(new LayerDrawable(new Drawable[]{
                    getResources().getDrawable(entry.getBackgroundRes()),
                    new CellsDrawable(entry, entry.getRatio(), position == selected ? 0xffffffff : 0xb3ffffff)}));
            view.setBackgroundColor(position == selected ? getResources().getColor(R.color.accent_color)
                    : Color.TRANSPARENT);
            return view;
        }
    }
}
