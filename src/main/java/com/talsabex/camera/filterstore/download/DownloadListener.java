/*
 * Declares the callbacks that DownloadManager.post delivers. Only onProgress has to be
 * implemented. Each default hands on to the next name, so an implementation may override whichever
 * name its screen uses.
 */
package com.talsabex.camera.filterstore.download;

/**
 * Hears the downloads of DownloadManager, on the main thread. The screens name the same
 * members in three forms; each form hands on to the first.
 */
public interface DownloadListener {

    /** The package this listener follows (may be null). */
    default String getPackageName() { return getFilterKey(); }

    /**
     * With this default left in place, getPackageName also returns null.
     */
    default String getFilterKey() { return null; }

    void onProgress(String packageName, int progress);

    default void onFailed(String packageName) { onDownloadError(packageName); }

    default void onDownloadError(String packageName) { }

    /** The key removeListener(String) and cancel(String) remove this listener by. */
    default String getTag() { return getClassName(); }

    default String getClassName() { return getListenerKey(); }

    /**
     * With all three defaults left in place the tag is null, and removeListener(null) still
     * removes such a listener, because TextUtils.equals treats two nulls as equal.
     */
    default String getListenerKey() { return null; }
}
