/*
 * Asks the encryption manager's singleton for the current key. A missing key counts as disabled;
 * otherwise the key's own enabled flag decides.
 */
package com.talsabex.camera.gallery.view;

import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;

/**
 * Whether the private box has a password that is switched on.
 */
public class PrivateBoxState {

    public static boolean isEnabled() {
        PrivateBoxKey key = EncryptionManager.getInstance().getKey();
        return key != null && key.isEnabled();
    }
}
