/*
 * Base for the gallery tabs. load picks the media kinds to list from the host's pick mode, fetches
 * beans on a background task through the subclass's loadItems, and setItems has the host cut them
 * into rows of date headers and four-bean lines for GridAdapter. A SelectionHandler tracks checks
 * and repaints the grid through a callback. Taps go through onItemClick by mode, and share, move
 * and delete read the checked beans. Media changes set dataChanged and call show, which reloads
 * only while that flag is set, and they mark sibling tabs through the listener.
 */
package com.talsabex.camera.gallery.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.zcamera.image.shareimage.ShareFileCallback;
import com.talsabex.camera.gallery.encrypt.EncryptCallback;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.MediaTypeChecker;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A gallery tab: its media in a grid of date groups, with tap, long press, check, share, move
 * and delete. Subclasses say where the media come from.
 */
public abstract class GalleryFragment extends Fragment {

    /**
     * Beans per grid line, used for the host's row split and to size each cell as a quarter of the
     * list's width.
     */
    public static final int COLUMNS = 4;

    protected final SelectionListener selectionListener;
    protected final GalleryListener galleryListener;
    protected final int type;
    /**
     * Built in the constructor, so it exists before any view; its Runnable repaints the grid when
     * the handler runs it.
     */
    protected SelectionHandler selection;
    /**
     * Flat newest-first beans; openPreview sends a bean's index here as the preview position.
     */
    protected ArrayList<ThumbnailBean> items = new ArrayList<ThumbnailBean>();
    /**
     * What the adapter shows: each entry is either a DateHeaderBean or an ArrayList of up to
     * COLUMNS beans.
     */
    protected ArrayList<Object> rows = new ArrayList<Object>();
    protected ListView listView;
    protected TextView emptyView;
    protected View root;
    /**
     * Starts true so the first show loads; load clears it before starting the task.
     */
    protected boolean dataChanged = true;
    /** The kinds of media the tab lists, after the pick mode. */
    protected boolean wantImages = true;
    protected boolean wantVideos = true;
    protected final BaseAdapter gridAdapter = new GridAdapter();

    protected GalleryFragment(int type, SelectionListener selectionListener, GalleryListener galleryListener) {
        this.type = type;
        this.selectionListener = selectionListener;
        this.galleryListener = galleryListener;
        selection = new SelectionHandler(selectionListener, new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.gallery_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.gallery_list);
        emptyView = (TextView) root.findViewById(R.id.gallery_empty);
        listView.setAdapter(gridAdapter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports this tab's type once the activity exists; by now onCreateView has built the
        // views.
        galleryListener.onFragmentSelected(type);
    }

    protected GalleryActivity host() {
        // Throws ClassCastException in any other activity; every host call here assumes
        // GalleryActivity.
        return (GalleryActivity) getActivity();
    }

    /** The tab's media, newest first; runs off the main thread. */
    protected abstract ArrayList<ThumbnailBean> loadItems(Context context);

    protected boolean isPrivate() {
        return false;
    }

    public void show() {
        // Loads only when dataChanged is set; otherwise the current rows stay, so repeated calls
        // do no work.
        if (dataChanged) {
            load();
        }
    }

    public void refresh() {
        show();
    }

    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    public int getTotalCount() {
        return items.size();
    }

    public SelectionHandler getSelectionHandler() {
        return selection;
    }

    protected void load() {
        // A detached fragment returns without clearing dataChanged, so a later show still loads.
        if (!isAdded()) {
            return;
        }
        dataChanged = false;
        GalleryActivity activity = host();
        String params = activity.getPickParams();
        // Pick params "2" hide images; "1" or "3", or a collage, lock-background, sticker,
        // function-edit or edit-and-share pick, hide videos. Null params keep both kinds.
        wantImages = !"2".equals(params);
        wantVideos = !"1".equals(params) && !"3".equals(params) && !activity.isPickToCollageMode()
            && !activity.isPickScreenLockBg() && !activity.isChangeToCollageMode() && !activity.isPickToAddSticker()
            && !activity.isPickToFunctionEdit() && !activity.isPickToEditModeAndShare();
        // The application context goes to the background query, so the task holds no activity.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<ThumbnailBean>>() {
            @Override
            protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
                return loadItems(context);
            }

            @Override
            protected void onPostExecute(ArrayList<ThumbnailBean> result) {
                // A fragment detached meanwhile drops the result instead of touching views or the
                // host.
                if (isAdded()) {
                    setItems(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void setItems(ArrayList<ThumbnailBean> list) {
        items = list;
        // The host groups the newest-first list into header and line rows, given a fresh count map
        // and a DateGroup at time zero.
        rows = host().uniformData(list, new HashMap<String, Integer>(), new DateGroup(0), COLUMNS);
        // listView is null until onCreateView runs; the rows are kept and shown when the adapter
        // is set there.
        if (listView != null) {
            // Setting the adapter again makes the list rebuild its rows from the new data.
            listView.setAdapter(gridAdapter);
            emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public boolean onBackClick(View v) {
        // Back is consumed only to leave check or select mode; otherwise it is left to the host.
        if (selection.isSelectMode() || selection.isCheckMode()) {
            host().doCancel(selection);
            return true;
        }
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // The && short-circuits, so other keys never cancel selection.
        return keyCode == KeyEvent.KEYCODE_BACK && onBackClick(null);
    }

    public void onCancelClick(View v) {
        host().doCancel(selection);
    }

    public void onShareClick(View v) {
        // The checked list is taken before doCancel so the share still has the beans if cancelling
        // clears the handler.
        ArrayList<ThumbnailBean> checked = selection.getChecked();
        host().doCancel(selection);
        if (checked.isEmpty()) {
            return;
        }
        Intent intent;
        // One bean goes as a single EXTRA_STREAM with ACTION_SEND; two or more go as a Uri list
        // with ACTION_SEND_MULTIPLE.
        if (checked.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, checked.get(0).getUri());
        } else {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (ThumbnailBean bean : checked) {
                uris.add(bean.getUri());
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        startShare(intent, checked);
    }

    protected void startShare(Intent intent, ArrayList<ThumbnailBean> beans) {
        boolean video = false;
        boolean image = false;
        for (ThumbnailBean bean : beans) {
            video |= MediaTypeChecker.isVideo(bean.getType());
            image |= !MediaTypeChecker.isVideo(bean.getType());
        }
        intent.setType(video && image ? "*/*" : video ? "video/*" : "image/*");
        // Lets the app the user picks read the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        host().setIsStartActivity();
        startActivity(Intent.createChooser(intent, null));
    }

    /** Into the private box; the private tab asks for the PIN first if it must. */
    public void onMoveClick(View v) {
        ArrayList<ThumbnailBean> checked = selection.getChecked();
        host().doCancel(selection);
        if (!checked.isEmpty()) {
            host().showFragmentWithData(GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY, checked, 0);
        }
    }

    public void onDeleteClick(View v) {
        // Selection stays on until the user confirms, so cancelling the dialog keeps the checks;
        // no checked beans shows no dialog.
        final ArrayList<ThumbnailBean> checked = selection.getChecked();
        if (checked.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
            .setMessage(getString(R.string.gallery_delete_confirm, checked.size()))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    host().doCancel(selection);
                    delete(checked);
                }
            }).show();
    }

    private void delete(ArrayList<ThumbnailBean> beans) {
        for (ThumbnailBean bean : beans) {
            // Private beans go through deletePrivateMedia with a flag that is true for images;
            // others are deleted by Uri and path.
            if (isPrivate()) {
                BitmapUtils.deletePrivateMedia(getActivity(), bean.getUri(), null, !MediaTypeChecker.isVideo(bean.getType()));
            } else {
                BitmapUtils.deleteMedia(getActivity(), bean.getUri(), bean.getPath());
            }
        }
        // Runs once after the whole batch, not once per bean.
        mediaChanged();
    }

    /** Reloads this tab and marks the others that show the same media. */
    protected void mediaChanged() {
        // Only a public tab marks the all and other tabs; a private change reloads just this tab.
        if (!isPrivate()) {
            galleryListener.onFragmentDataChanged(GalleryActivity.TYPE_FRAGMENT_GALLERY);
            galleryListener.onFragmentDataChanged(GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY);
        }
        // Set before show so this tab reloads at once.
        dataChanged = true;
        show();
    }

    public void openPreview(ThumbnailBean bean, int requestCode) {
        Intent intent = new Intent().setClassName(getActivity(), "com.talsabex.camera.image.PictureViewActivity");
        intent.setData(bean.getUri());
        intent.putExtra("entrance", previewEntrance());
        // indexOf gives -1 if the bean is no longer in items.
        intent.putExtra("position", items.indexOf(bean));
        intent.putExtra("bucket_id", bean.bucketId);
        host().setIsStartActivity();
        getActivity().startActivityForResult(intent, requestCode);
    }

    /** The preview's entrance: 2 the gallery, 3 the private box, 4 an album. */
    protected int previewEntrance() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the preview, whatever its result code, reloads this tab.
        if (requestCode == GalleryActivity.REQUEST_CODE_PREVIEW) {
            mediaChanged();
        }
    }

    protected void onItemClick(GalleryItem item) {
        final ThumbnailBean bean = item.getBean();
        final GalleryActivity activity = host();
        // Order matters: check and select modes beat every pick mode, and the plain preview runs
        // only when no mode matches.
        if (selection.isCheckMode() || selection.isSelectMode()) {
            selection.toggle(bean);
        } else if (activity.isPickToCollageMode() || activity.isPickScreenLockBg()) {
            activity.addCollageBitmap(bean, true);
        } else if (activity.isChangeToCollageMode()) {
            // The bean's fields are copied into a BitmapBean returned under "images", and the
            // activity closes.
            BitmapBean b = new BitmapBean();
            b.mUri = bean.getUri();
            b.mPath = bean.getPath();
            b.mType = bean.getType();
            b.mDegree = bean.getDegree();
            b.mDate = bean.getDate();
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("images", b));
            activity.finish();
        } else if (activity.isPickToEditModeAndShare() || activity.isPickToEditMode()
            || activity.isPickToEditAndPublishMode() || activity.isPickToAddSticker() || activity.isPickToFunctionEdit()) {
            startEditor(activity, bean);
        } else if (activity.isPickMode()) {
            if (isPrivate()) {
                // A private bean is decrypted to a file first; a null file returns nothing and the
                // activity stays open.
                activity.decryptImage(bean.getUri(), new ShareFileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        if (file != null) {
                            returnPicked(activity, Uri.fromFile(file));
                        }
                    }
                }, true);
            } else {
                returnPicked(activity, bean.getUri());
            }
        } else {
            activity.startImagePreviewActivity(bean);
        }
    }

    private static void returnPicked(GalleryActivity activity, Uri uri) {
        // Grants read access so the caller can open the returned Uri.
        activity.setResult(Activity.RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        activity.finish();
    }

    private void startEditor(GalleryActivity activity, ThumbnailBean bean) {
        // The first matching mode in this order picks the action; with none of the four,
        // PICK_TO_EDIT is used.
        String action = activity.isPickToEditModeAndShare() ? "IAMGE_EDIT_AND_SHARE"
            : activity.isPickToEditAndPublishMode() ? "IAMGE_EDIT_AND_PUBLISH"
            : activity.isPickToAddSticker() ? "PICK_TO_ADD_STICKER_EDIT"
            : activity.isPickToFunctionEdit() ? "PICK_TO_FUNCTION_EDIT" : "PICK_TO_EDIT";
        Intent intent = new Intent("com.talsabex.camera.action." + action, bean.getUri());
        intent.setClassName(activity, "com.talsabex.camera.activity.ImageEditActivity");
        intent.putExtra("degree", bean.getDegree());
        intent.putExtra("isPrivate", isPrivate());
        // At most one extra is added, chosen by the first of sticker, function-edit or publish
        // mode that holds.
        if (activity.isPickToAddSticker()) {
            intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", activity.getStickerPkgName());
        } else if (activity.isPickToFunctionEdit()) {
            intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", activity.getEditFunctionId());
        } else if (activity.isPickToEditAndPublishMode()) {
            intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", activity.getTopicIdFromIntent());
        }
        activity.setIsStartActivity();
        activity.startActivityForResult(intent, GalleryActivity.REQUEST_CODE_PICK_TO_EDIT);
    }

    /** Moves beans into the private box or out of it, with a progress dialog, then reloads. */
    protected void moveMedia(final ArrayList<ThumbnailBean> beans, final boolean toPrivate) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress counts beans, e.g. 5 beans fill the bar at 5; the dialog can't be cancelled and
        // closes only when the task ends.
        dialog.setMax(beans.size());
        dialog.setCancelable(false);
        dialog.show();
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < beans.size(); i++) {
                    // Beans move one at a time on the background thread; each step publishes how
                    // many are done.
                    move(context, beans.get(i), toPrivate);
                    publishProgress(i + 1);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                dialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void result) {
                dialog.dismiss();
                // All three tabs are marked, since a move changes both the public and the private
                // sets.
                galleryListener.onFragmentDataChanged(GalleryActivity.TYPE_FRAGMENT_GALLERY);
                galleryListener.onFragmentDataChanged(GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY);
                galleryListener.onFragmentDataChanged(GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY);
                // The dialog is dismissed even if the fragment left; only the reload needs it
                // attached.
                if (isAdded()) {
                    mediaChanged();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void move(Context context, ThumbnailBean bean, boolean toPrivate) {
        // The callback does nothing with the source and new Uris.
        EncryptCallback callback = new EncryptCallback() {
            @Override
            public void onComplete(Uri srcUri, Uri encryptedUri) {
            }
        };
        boolean video = MediaTypeChecker.isVideo(bean.getType());
        // The current nanoTime names the encrypted copy.
        String name = String.valueOf(System.nanoTime());
        if (toPrivate && video) {
            EncryptedFileManager.encryptVideo(context, bean.getUri(), bean.getPath(), name, callback);
        } else if (toPrivate) {
            EncryptedFileManager.encryptImage(context, bean.getUri(), bean.getPath(), name, callback);
        } else if (video) {
            EncryptedFileManager.decryptVideo(context, bean.getUri(), callback);
        } else {
            EncryptedFileManager.decryptImage(context, bean.getUri(), callback);
        }
    }

    protected void displayThumbnail(GalleryItem item, ThumbnailBean bean) {
        // The cache loads by path and degree; the last flag is true for images only.
        ImageCacheManager.getThumbnailCache().display(bean.getPath(), bean.getDegree(), item,
            !MediaTypeChecker.isVideo(bean.getType()));
    }

    /** Images and videos of the device's media store, newest first; bucketId null for all albums. */
    public static ArrayList<ThumbnailBean> queryMedia(Context context, String bucketId, boolean images, boolean videos) {
        ArrayList<ThumbnailBean> list = new ArrayList<ThumbnailBean>();
        if (images) {
            // Images and videos are queried separately into one list and then sorted together;
            // e.g. a video dated 300 comes before an image dated 200.
            query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId, false, list);
        }
        if (videos) {
            query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId, true, list);
        }
        Collections.sort(list, new Comparator<ThumbnailBean>() {
            @Override
            public int compare(ThumbnailBean a, ThumbnailBean b) {
                // Long.compare with b first gives descending order without the overflow a
                // subtraction could hit.
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        return list;
    }

    private static void query(Context context, Uri table, String bucketId, boolean video, ArrayList<ThumbnailBean> out) {
        // Videos repeat _id in the orientation slot so both tables keep the same column positions;
        // for videos that value is ignored and degree is 0.
        String[] columns = {"_id", "_data", "datetaken", video ? "_id" : "orientation", "bucket_id", "bucket_display_name"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(table, columns,
                bucketId == null ? null : "bucket_id=?", bucketId == null ? null : new String[] {bucketId}, null);
            while (cursor != null && cursor.moveToNext()) {
                // The Uri is the table Uri with the row id appended; true is passed for every row.
                ThumbnailBean bean = new ThumbnailBean(cursor.getString(1), cursor.getLong(2), true,
                    Uri.withAppendedPath(table, cursor.getString(0)), video ? 0 : cursor.getInt(3),
                    video ? MediaTypeChecker.TYPE_VIDEO : MediaTypeChecker.TYPE_IMAGE);
                bean.bucketId = cursor.getString(4);
                bean.bucketName = cursor.getString(5);
                out.add(bean);
            }
        } catch (Exception e) {
            // no media store: an empty gallery
        } finally {
            // Closed in finally so the cursor is released even when a row fails to read.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Serves rows as two view types so headers and lines recycle separately; this one instance
     * listens for clicks, long presses and touches on every cell.
     */
    private class GridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

        /**
         * The cell whose zoomed preview is showing; null when none is.
         */
        private GalleryItem pressed;

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a header and 1 a line of beans, so a recycled view always matches its
            // row's kind.
            return rows.get(position) instanceof DateHeaderBean ? 0 : 1;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            Context context = parent.getContext();
            if (row instanceof DateHeaderBean) {
                TextView header = convertView != null ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(R.layout.gallery_header, parent, false);
                header.setText(((DateHeaderBean) row).label);
                return header;
            }
            LinearLayout line = (LinearLayout) convertView;
            // Cell side is a quarter of the list's width, or of the screen's before the list is
            // measured; e.g. 1080 px gives 270.
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS
                : context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            // Only new lines get cells; a recycled line keeps the cell size set when it was made.
            if (line == null) {
                line = new LinearLayout(context);
                for (int i = 0; i < COLUMNS; i++) {
                    GalleryItem item = new GalleryItem(context);
                    item.setOnClickListener(this);
                    item.setOnLongClickListener(this);
                    item.setOnTouchListener(this);
                    line.addView(item, new LinearLayout.LayoutParams(size, size));
                }
            }
            ArrayList<ThumbnailBean> beans = (ArrayList<ThumbnailBean>) row;
            for (int i = 0; i < COLUMNS; i++) {
                GalleryItem item = (GalleryItem) line.getChildAt(i);
                // A short last line, e.g. 2 beans, makes cells 2 and 3 INVISIBLE so the shown ones
                // keep their places.
                if (i < beans.size()) {
                    item.setVisibility(View.VISIBLE);
                    item.bind(beans.get(i), selection.isChecked(beans.get(i)));
                    displayThumbnail(item, beans.get(i));
                } else {
                    item.setVisibility(View.INVISIBLE);
                }
            }
            return line;
        }

        @Override
        public void onClick(View v) {
            onItemClick((GalleryItem) v);
        }

        /** Outside check mode a long press shows the zoomed preview until the finger lifts. */
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so in check or select mode the
            // click still runs and toggles the bean.
            if (selection.isCheckMode() || selection.isSelectMode()) {
                return false;
            }
            pressed = (GalleryItem) v;
            int[] at = new int[2];
            int[] origin = new int[2];
            v.getLocationInWindow(at);
            root.getLocationInWindow(origin);
            // The cell's rectangle relative to root, from the difference of their window
            // positions.
            RectF bounds = new RectF(at[0] - origin[0], at[1] - origin[1],
                at[0] - origin[0] + v.getWidth(), at[1] - origin[1] + v.getHeight());
            Drawable drawable = pressed.getDrawable();
            // Passes the shown bitmap when the drawable is a BitmapDrawable, otherwise null.
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            host().showImageView((ViewGroup) root, pressed, pressed.getBean(), bounds, bitmap);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            // Only the pressed cell's lift or cancel hides the preview; returning true consumes
            // that event, so no click follows the long press.
            if (pressed == v && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                host().hideImageView(pressed);
                pressed = null;
                return true;
            }
            return false;
        }
    }
}
