/*
 * Callback contract through which a store request hands back a result code and its data.
 */
package com.talsabex.camera.extra.util;

/** Answer of a store request: result 1 ok, else failed (data null). */
public interface ResultCallback<T> {
    void onResult(int result, T data);
}
