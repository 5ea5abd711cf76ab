/*
 * Turns a PIN into the SHA-256 digest of its UTF-8 bytes, and checks an entered PIN by hashing it
 * and comparing the two digests byte for byte.
 */
package com.talsabex.camera.gallery.view;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The private box keeps only a SHA-256 hash of its PIN.
 */
public class PasswordHasher {

    public static byte[] hash(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
        } catch (Exception e) {
            // Missing SHA-256 or UTF-8 support comes out as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** False when no hash is stored. */
    public static boolean matches(String input, byte[] expectedHash) {
        return expectedHash != null && input != null && Arrays.equals(hash(input), expectedHash);
    }
}
