/*
 * Shows the other albums as a list and one album as a grid, switching on mode. In mode 0,
 * loadItems queries all media and setItems groups it by bucketId into albums in query order for
 * the list. Tapping a row sets mode 1, marks the data changed and reloads only that bucket, which
 * the base class shows as a grid. Back returns to mode 0 the same way once the base class has
 * declined it. Selection goes through an OtherSelectionController that redraws the grid on each
 * change.
 */
package com.talsabex.camera.gallery.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.common.GalleryFragment;
import com.talsabex.camera.gallery.common.GalleryListener;
import com.talsabex.camera.gallery.common.ThumbnailBean;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.image.MediaTypeChecker;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The other-albums tab: the list of albums (mode 0), then the grid of one album (mode 1).
 */
public class OtherGalleryFragment extends GalleryFragment {

    /**
     * The constructor also stores it in the base class's selection field, so shared code and this
     * tab act on the same checks.
     */
    public final OtherSelectionController selectionController;
    /** The albums, each as its items newest first. */
    private final ArrayList<ArrayList<ThumbnailBean>> albums = new ArrayList<ArrayList<ThumbnailBean>>();
    private int mode;
    /**
     * Index into albums chosen from the list; loadItems and getAlbumTitle check it against
     * albums.size, since a reload can shrink the list.
     */
    private int albumIndex;
    private final BaseAdapter albumAdapter = new AlbumAdapter();

    public OtherGalleryFragment(SelectionListener selectionListener, GalleryListener galleryListener) {
        super(GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY, selectionListener, galleryListener);
        selectionController = new OtherSelectionController(selectionListener, new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        }, this);
        selection = selectionController;
    }

    ThumbnailBean itemAt(int index) {
        return items.get(index);
    }

    public int getMode() {
        return mode;
    }

    public int getCurrentAlbumIndex() {
        return albumIndex;
    }

    public CharSequence getAlbumTitle(int index) {
        // get(0) cannot fail on an existing album, because setItems creates an album only when
        // adding its first item.
        return index < albums.size() ? albums.get(index).get(0).bucketName : "";
    }

    /** Leaves select mode in the album, dropping its checks. */
    public void resetAlbum() {
        // Both flags are checked because check mode can be on before anything is checked;
        // setSelectMode(false) also turns check mode off and clears the checks.
        if (selectionController.isSelectMode() || selectionController.isCheckMode()) {
            selectionController.setSelectMode(false);
        }
    }

    public void clearSelection() {
        selectionController.clear();
    }

    public void setCheckMode(boolean checkMode) {
        selectionController.setCheckMode(checkMode);
    }

    /** The open album's photos are to be read again. */
    public void setPhotoMode(boolean reload) {
        // OR-assigns, so a false argument never cancels a reload that is already pending.
        dataChanged |= reload;
    }

    @Override
    protected ArrayList<ThumbnailBean> loadItems(Context context) {
        // A null bucket id queries all media, which mode 0 then groups into albums.
        String bucketId = mode == 1 && albumIndex < albums.size() ? albums.get(albumIndex).get(0).bucketId : null;
        return queryMedia(context, bucketId, wantImages, wantVideos);
    }

    @Override
    protected void setItems(ArrayList<ThumbnailBean> list) {
        if (mode == 1) {
            super.setItems(list);
            return;
        }
        // items keeps the full flat list even in mode 0.
        items = list;
        // Keeps albums in the order their first item appears in the query, so each album's first
        // item is also its cover.
        LinkedHashMap<String, ArrayList<ThumbnailBean>> byBucket = new LinkedHashMap<String, ArrayList<ThumbnailBean>>();
        for (ThumbnailBean bean : list) {
            ArrayList<ThumbnailBean> album = byBucket.get(bean.bucketId);
            if (album == null) {
                album = new ArrayList<ThumbnailBean>();
                byBucket.put(bean.bucketId, album);
            }
            album.add(bean);
        }
        albums.clear();
        albums.addAll(byBucket.values());
        // Skipped when there is no view yet; the albums are still rebuilt.
        if (listView != null) {
            listView.setAdapter(albumAdapter);
            emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 1 a click does nothing here.
                if (mode == 0) {
                    openAlbum(position);
                }
            }
        });
        return view;
    }

    private void openAlbum(int index) {
        mode = 1;
        albumIndex = index;
        dataChanged = true;
        load();
        // The host is told of the new mode and album index after the reload has been started.
        host().changUIForMode(1, index);
    }

    @Override
    public boolean onBackClick(View v) {
        // The base class gets the back press first; back leaves an album only if it declines.
        if (super.onBackClick(v)) {
            return true;
        }
        if (mode == 1) {
            mode = 0;
            // Forces a full query again so the albums are rebuilt.
            dataChanged = true;
            load();
            host().changUIForMode(0, 0);
            return true;
        }
        return false;
    }

    @Override
    protected int previewEntrance() {
        return 4;
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_album, parent, false);
            ArrayList<ThumbnailBean> album = albums.get(position);
            // The album's first item serves as the cover, and the label adds the item count, e.g.
            // "Camera (12)".
            ThumbnailBean cover = album.get(0);
            ((TextView) view.findViewById(R.id.gallery_album_name)).setText(cover.bucketName + " (" + album.size() + ")");
            // The last argument is true only when the cover is not a video.
            ImageCacheManager.getThumbnailCache().display(cover.getPath(), cover.getDegree(),
                (ImageView) view.findViewById(R.id.gallery_album_cover), !MediaTypeChecker.isVideo(cover.getType()));
            return view;
        }
    }
}
