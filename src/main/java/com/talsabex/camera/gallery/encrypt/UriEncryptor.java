/*
 * Seals the string's bytes with the box's data key through encryptBytes and returns them as
 * URL-safe Base64 without line breaks, or null when sealing yields nothing.
 */
package com.talsabex.camera.gallery.encrypt;

import android.util.Base64;

/**
 * Encrypts a uri string with the private box's key (null when the box has no key).
 */
public class UriEncryptor {

    public static String encrypt(String text) {
        byte[] data = EncryptedFileManager.encryptBytes(text.getBytes());
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
