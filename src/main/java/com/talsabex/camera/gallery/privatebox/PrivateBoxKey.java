/*
 * Holds the private box's PIN hash together with whether the password is switched on. The on/off
 * flag is fixed per instance, so switching it means building a new key, while the hash can be
 * replaced in place.
 */
package com.talsabex.camera.gallery.privatebox;

/**
 * The private box's password, kept only as the hash of the PIN, and whether the box asks for it.
 */
public class PrivateBoxKey {

    private final boolean enabled;
    private byte[] hash;

    public PrivateBoxKey(boolean enabled, byte[] hash) {
        this.enabled = enabled;
        this.hash = hash;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The hash of the PIN. */
    public byte[] getKeyBytes() {
        // Returns the held array itself, not a copy.
        return hash;
    }

    public void setPassword(byte[] hash) {
        this.hash = hash;
    }
}
