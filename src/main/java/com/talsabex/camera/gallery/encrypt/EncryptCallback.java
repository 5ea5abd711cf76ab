/*
 * Both methods have defaults, so an implementer overrides either one: onComplete forwards to
 * onSaved, whose body is empty, so overriding neither ignores the result.
 */
package com.talsabex.camera.gallery.encrypt;

import android.net.Uri;

/**
 * Told when a file has been moved into or out of the private box: the source and the new file's
 * uri (null when it failed). Callers implement either name.
 */
public interface EncryptCallback {

    default void onComplete(Uri source, Uri result) {
        onSaved(source, result);
    }

    default void onSaved(Uri source, Uri result) {
    }
}
