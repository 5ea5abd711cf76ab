/*
 * Stateless alias whose getInstance returns the same singleton as EncryptionManager.getInstance.
 */
package com.talsabex.camera.gallery.encrypt;

/**
 * The private box's key holder under the name the camera uses: {@link EncryptionManager}.
 */
public final class EncryptManager {

    public static EncryptionManager getInstance() {
        return EncryptionManager.getInstance();
    }
}
