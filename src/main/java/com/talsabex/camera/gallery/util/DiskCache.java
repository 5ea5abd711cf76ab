/*
 * Two-level bitmap cache keyed by a string. An LRU map sized in bytes sits in front of compressed
 * files in a folder under the app cache dir. Lookups check memory, then disk, and promote disk
 * hits into memory. Writes go to both levels.
 */
package com.talsabex.camera.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Thumbnails kept in memory and as files in the app's cache folder, by the path they were made
 * from.
 */
public class DiskCache {

    public static class DiskCacheConfig {
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int quality = 90;
        final File dir;
        int memoryBytes = 4 * 1024 * 1024;

        public DiskCacheConfig(Context context, String dirName) {
            dir = new File(context.getCacheDir(), dirName);
        }

        /** Memory part: this share of the app's heap. */
        public void setMemoryRatio(Context context, float ratio) {
            // Example: a 256 MB heap with ratio 0.125 gives 32 MB. The value is read only when the
            // DiskCache is built.
            memoryBytes = (int) (Runtime.getRuntime().maxMemory() * ratio);
        }
    }

    private final DiskCacheConfig config;
    private final LruCache<String, Bitmap> memory;

    public DiskCache(DiskCacheConfig config) {
        this.config = config;
        // The folder is made once, here, and later writes assume it exists.
        config.dir.mkdirs();
        // LruCache rejects a size of 0 or less, so a zero ratio still gives a size of 1. Entries
        // are measured in bytes.
        memory = new LruCache<String, Bitmap>(Math.max(config.memoryBytes, 1)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    private File fileOf(String key) {
        // The file name is the key's hash in hex plus its length: "ab" hashes to 3105, giving
        // "c21_2".
        return new File(config.dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /** Null when neither memory nor disk holds it. */
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memory.get(key);
        if (bitmap == null) {
            File file = fileOf(key);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memory.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        // The memory copy is stored even when writing the file fails. A failed write deletes the
        // partial file so a later read cannot decode it.
        memory.put(key, bitmap);
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            bitmap.compress(config.compressFormat, config.quality, out);
        } catch (Exception e) {
            fileOf(key).delete();
        }
    }

    public void clearMemory() {
        memory.evictAll();
    }
}
