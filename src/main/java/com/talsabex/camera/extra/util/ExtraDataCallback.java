/*
 * Delivers one store result with its page numbers, its module id and a popular flag.
 */
package com.talsabex.camera.extra.util;

/** Answer of a store request: response 1 ok, else failed (data null). */
public interface ExtraDataCallback<T> {
    void onResult(int response, T data, int currPage, int maxPage, int moduleID, boolean isPopulars);
}
