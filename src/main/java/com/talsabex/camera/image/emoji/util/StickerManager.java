/*
 * Loads sticker packs on a new thread and publishes them on the main thread. Built-in packs come
 * from asset folders, and installed packs from zip files in DownloadManager's "sticker" folder.
 * The result lands in one static list shared by all instances, which refresh replaces as a whole,
 * and the listener is told when that happens. destroy stops this instance from publishing or
 * notifying. EmojiUtils uses getPackages and clear to recycle the images and empty the list.
 */
package com.talsabex.camera.image.emoji.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.image.emoji.StickerListener;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The sticker packs, loaded off the main thread: the built-in ones (assets/stickers/&lt;package&gt;/)
 * then those installed from the store (&lt;package&gt;.zip in DownloadManager's "sticker" folder,
 * with config.json naming the pack, and its PNG stickers).
 */
public class StickerManager {

    /** A pack: its package name, title and sticker images. */
    public static class StickerPackage {
        public final String packageName;
        public final String name;
        public final List<Bitmap> stickers = new ArrayList<Bitmap>();

        StickerPackage(String packageName, String name) {
            this.packageName = packageName;
            this.name = name;
        }
    }

    private static final String ASSET_DIR = "stickers";
    /**
     * Static and volatile: it is written on the main thread and may be read from other threads. It
     * is always replaced by a new list, never emptied in place.
     */
    private static volatile List<StickerPackage> packages = new ArrayList<StickerPackage>();

    private final Context context;
    /**
     * Posting to the main looper means the list swap and the listener call both happen on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StickerListener listener;
    private volatile boolean loadFinished;
    private volatile boolean destroyed;

    public StickerManager(Context context) {
        // The background thread keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();
        // Loading starts as soon as an instance is built.
        refresh();
    }

    /** The packs of the last load. */
    public static List<StickerPackage> getPackages() {
        return packages;
    }

    static void clear() {
        packages = new ArrayList<StickerPackage>();
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    /** Loads the packs again (after an install or removal). */
    public void refresh() {
        // Stays false until the background result has been posted and applied.
        loadFinished = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<StickerPackage> loaded = load();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A load that finishes after destroy neither publishes its packs nor calls
                        // the listener.
                        if (destroyed) {
                            return;
                        }
                        // If two refreshes overlap, the one posted last decides the packs.
                        packages = loaded;
                        loadFinished = true;
                        if (listener != null) {
                            listener.onLoadFinished();
                        }
                    }
                });
            }
        }).start();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private List<StickerPackage> load() {
        List<StickerPackage> result = new ArrayList<StickerPackage>();
        AssetManager assets = context.getAssets();
        try {
            Set<String> pkgs = new LinkedHashSet<String>();
            for (String entry : assets.list(ASSET_DIR)) {
                // Only the first path segment is kept, and the LinkedHashSet drops repeated names
                // while keeping their order.
                pkgs.add(entry.split("/")[0]);
            }
            for (String pkg : pkgs) {
                StickerPackage pack = new StickerPackage(pkg, pkg);
                for (String name : assets.list(ASSET_DIR + "/" + pkg)) {
                    // Only the file name after any '/' is kept, then joined to the pack's folder.
                    InputStream in = assets.open(ASSET_DIR + "/" + pkg + "/" + name.substring(name.lastIndexOf('/') + 1));
                    addSticker(pack, in);
                    in.close();
                }
                result.add(pack);
            }
        } catch (Exception e) {
            // no built-in packs
        }
        File[] zips = DownloadManager.getPackDir("sticker").listFiles();
        // listFiles gives null when the folder is missing or unreadable; the loop guard then skips
        // every installed pack.
        for (int i = 0; zips != null && i < zips.length; i++) {
            if (zips[i].getName().endsWith(".zip")) {
                StickerPackage pack = loadZip(zips[i]);
                // A zip that fails to load is skipped, and the others still load.
                if (pack != null) {
                    result.add(pack);
                }
            }
        }
        return result;
    }

    private StickerPackage loadZip(File file) {
        try {
            ZipFile zip = new ZipFile(file);
            try {
                ZipEntry config = zip.getEntry("config.json");
                // The "\A" delimiter makes the whole config one token, so next() reads it all.
                Scanner scanner = new Scanner(zip.getInputStream(config), "UTF-8").useDelimiter("\\A");
                JSONObject json = new JSONObject(scanner.next());
                // optString gives an empty string for a missing key, so a pack can have an empty
                // name or package name.
                StickerPackage pack = new StickerPackage(json.optString("packagename"), json.optString("name"));
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Every PNG entry except one named exactly icon.png becomes a sticker, in the
                    // zip's entry order.
                    if (entry.getName().endsWith(".png") && !entry.getName().equals("icon.png")) {
                        addSticker(pack, zip.getInputStream(entry));
                    }
                }
                return pack;
            } finally {
                // The zip is closed whether reading succeeds or fails.
                zip.close();
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable zip or malformed config.json, makes the whole
            // pack be skipped.
            return null;
        }
    }

    private static void addSticker(StickerPackage pack, InputStream in) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        // Images that do not decode are left out, and the rest of the pack still loads.
        if (bitmap != null) {
            pack.stickers.add(bitmap);
        }
    }
}
