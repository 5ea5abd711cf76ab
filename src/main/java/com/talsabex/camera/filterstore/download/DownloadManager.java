/*
 * Runs each pack download as a task on a pool of two threads. start marks the package as
 * downloading, fetch streams the zip into a .part file while posting percents, readConfig checks
 * the file, a rename gives it its .zip name, install records it, and announce broadcasts it.
 * stateMap and progressMap are shared between the pool and the screens, so every access holds the
 * manager's lock. Listeners are called only on the main thread, through post, on a copy of the
 * list. A package already downloading is not started again, and any failure clears both maps and
 * tells listeners -1.
 */
package com.talsabex.camera.filterstore.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.camera.photostick.PhotoStickManager;
import com.talsabex.camera.extra.bean.ExtraBean;
import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.LocalFilterRepository;
import com.talsabex.camera.filterstore.data.RemoteFilterRepository;
import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.net.ServerConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads store packs (zips) from the store server, checks and installs them, and tells its
 * listeners the progress on the main thread. A filter lands in the filter folder, a PIP pack in
 * the PIP folder, a sticker or theme pack in its folder with a record in ExtraDataManager; then
 * ACTION_DOWNLOAD_FINISH (filters, PIP) or ACTION_ZIP_INSTALLED (stickers, themes) is sent.
 */
public class DownloadManager {

    public static final String ACTION_DOWNLOAD_FINISH = "com.talsabex.camera.filterstore.downloadfinish";
    public static final String ACTION_ZIP_INSTALLED = "com.talsabex.camera.extra.zipinstalled";
    public static final String ACTION_ZIP_UNINSTALLED = "com.talsabex.camera.extra.zipuninstalled";

    /** Not downloading. */
    public static final int STATE_NONE = 1;
    public static final int STATE_DOWNLOADING = 2;

    /** The file every pack holds: {"name": ..., "packagename": ...}. */
    public static final String PACK_CONFIG = "config.json";

    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static DownloadManager sInstance;

    /**
     * At most two packs download at once; further downloads wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last percent per package: 0 when a download starts, at most 99 while it runs, and removed
     * when it ends either way.
     */
    private final Map<String, Integer> progressMap = new HashMap<String, Integer>();
    /**
     * Holds STATE_DOWNLOADING while a task runs; a missing key reads as STATE_NONE.
     */
    private final Map<String, Integer> stateMap = new HashMap<String, Integer>();
    /**
     * Each listener appears once, because addListener checks contains before adding.
     */
    private final ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * The folder of installed packs of a kind: "filter" (ImageFileUtils.getFilterDirPath()), "pip",
     * "sticker" or "theme", in the app's external files folder.
     */
    public static File getPackDir(String kind) {
        // The folder is created on every call if it is missing, so callers can write into it
        // straight away.
        File dir = new File(CameraApp.getApplication().getExternalFilesDir(null), kind);
        dir.mkdirs();
        return dir;
    }

    public void init() {
    }

    /** Forgets the states set from outside (setStatus, setProgress); running downloads go on. */
    public synchronized void release() {
        // Iterates over a copy of the keys, so removing entries inside the loop cannot throw
        // ConcurrentModificationException. For example, a key set to STATE_NONE through setStatus
        // is dropped together with its progress, while a running download keeps both entries.
        for (String key : new ArrayList<String>(stateMap.keySet())) {
            if (stateMap.get(key) != STATE_DOWNLOADING) {
                stateMap.remove(key);
                progressMap.remove(key);
            }
        }
    }

    public synchronized Map<String, Integer> getDownloadMap() {
        // Returns a copy, so a caller can iterate over it without holding the lock while downloads
        // keep writing.
        return new HashMap<String, Integer>(progressMap);
    }

    public synchronized int getStatus(String packageName) {
        Integer state = stateMap.get(packageName);
        // A package that was never seen and one whose download has ended both read as STATE_NONE.
        return state == null ? STATE_NONE : state;
    }

    public int getState(String packageName) {
        return getStatus(packageName);
    }

    public int getDownloadState(String packageName) {
        return getStatus(packageName);
    }

    /**
     * Setting STATE_DOWNLOADING here makes start return at once for that package, as if a download
     * were already running.
     */
    public synchronized void setStatus(String packageName, int state) {
        stateMap.put(packageName, state);
    }

    /** Percent of a download, or -1 when none was asked. */
    public synchronized int getProgress(String packageName) {
        Integer progress = progressMap.get(packageName);
        return progress == null ? -1 : progress;
    }

    /**
     * FilterListAdapter shows this value only while getStatus reports STATE_DOWNLOADING.
     */
    public synchronized void setProgress(String packageName, int progress) {
        progressMap.put(packageName, progress);
    }

    public synchronized void addListener(DownloadListener listener) {
        // contains uses equals, so adding a listener equal to one already in the list does
        // nothing.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public synchronized void removeListener(String key) {
        // Works on a copy, so removal inside the loop is allowed. Every listener whose tag matches
        // is removed, not only the first.
        for (DownloadListener listener : new ArrayList<DownloadListener>(listeners)) {
            if (TextUtils.equals(key, listener.getTag())) {
                listeners.remove(listener);
            }
        }
    }

    /** Stops telling the listeners of that key; the download itself goes on. */
    public void cancel(String key) {
        // Holds the lock through the synchronized removeListener(String).
        removeListener(key);
    }

    /** Makes an installed filter the new one for the camera and editor. */
    public void applyFilter(Context context, String packageName) {
        FilterManager.markNewFilter(packageName);
    }

    public void download(FilterInfo info, int source) {
        // The kind picks the folder, and install picks the repository from isPip.
        start(info.getPackageName(), info.getDownloadUrl(), info.isPip() ? "pip" : "filter", info);
    }

    public void startDownload(FilterInfo info, int source) {
        download(info, source);
    }

    public void startDownload(ExtraBean bean, int source) {
        // A theme type goes to the "theme" folder; every other type goes to "sticker".
        start(bean.getPackageName(), bean.getDownloadUrl(), bean.getType() == ExtraItem.TYPE_THEME ? "theme" : "sticker", bean);
    }

    /** Any sticker or theme item of the store pages. */
    public void startDownload(ExtraItem item, int source) {
        start(item.getPackageName(), item.getDownloadUrl(), item.getType() == ExtraItem.TYPE_THEME ? "theme" : "sticker", item);
    }

    private void start(final String packageName, final String url, final String kind, final Object item) {
        // The check and the marking happen under one lock, so two quick taps cannot start two
        // tasks for the same package.
        synchronized (this) {
            if (getStatus(packageName) == STATE_DOWNLOADING) {
                return;
            }
            stateMap.put(packageName, STATE_DOWNLOADING);
            // Progress starts at 0 before the task runs, so a list refreshed right after the call
            // already shows 0%.
            progressMap.put(packageName, 0);
        }
        executor.execute(new Runnable() {
            public void run() {
                File dir = getPackDir(kind);
                // The download is written under a .part name, so only a fetched and checked file
                // ever carries the .zip name that install records.
                File tmp = new File(dir, packageName + ".part");
                File target = new File(dir, packageName + ".zip");
                try {
                    fetch(packageName, url, tmp);
                    // Serves only as a check: a file that is not a zip, or has no config.json,
                    // throws and ends in the catch below.
                    readConfig(tmp);
                    // renameTo reports failure by returning false; the exception routes that case
                    // to the same cleanup as a failed fetch.
                    if (!tmp.renameTo(target)) {
                        throw new IOException("cannot install " + target);
                    }
                } catch (Exception e) {
                    // Removes the partial file, so the next attempt starts from an empty .part
                    // file.
                    tmp.delete();
                    synchronized (DownloadManager.this) {
                        stateMap.remove(packageName);
                        progressMap.remove(packageName);
                    }
                    // -1 makes post call onFailed instead of onProgress.
                    post(packageName, -1);
                    return;
                }
                // install runs before the maps are cleared, so a screen that no longer sees the
                // package as downloading already finds it recorded.
                install(item, target);
                // installed: the repositories know it from now on
                synchronized (DownloadManager.this) {
                    stateMap.remove(packageName);
                    progressMap.remove(packageName);
                }
                // 100 is posted only here, because fetch caps its percents at 99; listeners can
                // treat 100 as finished.
                post(packageName, 100);
                // Posted to the same main-thread handler after the 100 progress, so listeners hear
                // 100 before the broadcast goes out.
                mainHandler.post(new Runnable() {
                    public void run() {
                        announce(item);
                    }
                });
            }
        });
    }

    private void fetch(String packageName, String url, File file) throws IOException {
        // Relative store paths are turned into full URLs by ServerConfig.resolve; connecting may
        // wait up to 10 s, and each read up to 15 s.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.resolve(url)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            // Only 2xx codes pass. For example, 404 / 100 is 4, so a 404 throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the server gives no length.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = 0;
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // For example, with a length of 2,000,000 and 1,000,000 bytes done the percent is
                // 50. The last chunk would give 100 but is capped at 99. With an unknown length
                // every chunk reports 50.
                int percent = length > 0 ? (int) Math.min(99, done * 100 / length) : 50;
                // Posts only when the percent changes, so listeners get at most one message per
                // percent, and only one when the length is unknown.
                if (percent != last) {
                    last = percent;
                    // Inside fetch, this is the manager itself, so this is the same lock that
                    // guards the maps everywhere else.
                    synchronized (this) {
                        progressMap.put(packageName, percent);
                    }
                    post(packageName, percent);
                }
            }
            out.close();
            in.close();
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    /** The pack's config.json; a file that is no zip or has none is a bad pack. */
    public static JSONObject readConfig(File pack) throws IOException {
        // A file that is not a zip makes ZipFile throw an IOException here.
        ZipFile zip = new ZipFile(pack);
        try {
            // The entry must sit at the root of the zip under exactly this name.
            ZipEntry entry = zip.getEntry(PACK_CONFIG);
            if (entry == null) {
                throw new IOException("no " + PACK_CONFIG + " in " + pack);
            }
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The config is decoded as UTF-8 before it is parsed.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            zip.close();
        }
    }

    private void install(Object item, File pack) {
        // Runs on a pool thread. A filter or PIP pack becomes a FilterState holding the zip's
        // path, in the repository chosen by isPip; only plain filters are also marked as new.
        if (item instanceof FilterInfo) {
            FilterInfo info = (FilterInfo) item;
            FilterState state = FilterState.installed(info, pack.getPath());
            if (info.isPip()) {
                RemoteFilterRepository.getInstance().add(state);
            } else {
                LocalFilterRepository.getInstance().add(state);
                FilterManager.markNewFilter(info.getPackageName());
            }
        } else {
            // Every item that is not a FilterInfo is treated as an ExtraItem and recorded as
            // zip-installed in ExtraDataManager.
            ExtraItem extra = (ExtraItem) item;
            extra.setZipInstalled(true);
            ExtraDataManager.getInstance().insert(extra);
            PhotoStickManager.getInstance().refresh();
        }
    }

    private void announce(Object item) {
        // Runs on the main thread and uses the application context, so it does not depend on any
        // screen still being open.
        Context context = CameraApp.getApplication();
        Intent intent;
        if (item instanceof FilterInfo) {
            intent = new Intent(ACTION_DOWNLOAD_FINISH);
            // The whole FilterInfo goes into the intent, which the putExtra overload requires to
            // be Parcelable or Serializable.
            intent.putExtra("contentInfoBO", (FilterInfo) item);
        } else {
            ExtraItem extra = (ExtraItem) item;
            intent = new Intent(ACTION_ZIP_INSTALLED);
            intent.putExtra("packageName", extra.getPackageName());
            intent.putExtra("type", extra.getType());
        }
        context.sendBroadcast(intent);
    }

    /** Tells the listeners on the main thread: percent, or -1 for a failure. */
    private void post(final String packageName, final int progress) {
        // Listeners are copied under the lock, so a listener may remove itself during its callback
        // without disturbing the loop.
        mainHandler.post(new Runnable() {
            public void run() {
                ArrayList<DownloadListener> copy;
                synchronized (DownloadManager.this) {
                    copy = new ArrayList<DownloadListener>(listeners);
                }
                for (DownloadListener listener : copy) {
                    if (progress < 0) {
                        listener.onFailed(packageName);
                    } else {
                        listener.onProgress(packageName, progress);
                    }
                }
            }
        });
    }
}
