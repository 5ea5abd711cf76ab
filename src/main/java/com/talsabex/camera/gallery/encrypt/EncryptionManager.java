/*
 * Keeps the private box's PIN key and data key in memory, loading both lazily from the key file.
 * load reads the enabled flag and the PIN hash, then unwrap derives a key from that hash and the
 * stored salt to open the wrapped data key. saveKey reuses the current data key, or makes a random
 * 256-bit one, and wraps it again under a fresh salt and iv. State is guarded by the instance
 * lock, and while the ReferenceCounter is at 0 the keys are dropped, getDataKey returns null, and
 * the next acquire forces a reload.
 */
package com.talsabex.camera.gallery.encrypt;

import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;
import com.talsabex.camera.gallery.view.GalleryViewState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the private box's key. The files of the box are encrypted (AES) with a random data key;
 * the data key is stored wrapped (AES-GCM) under a key derived (PBKDF2) from the PIN's hash, in the
 * key file inside the box's encrypted folder, so a backup carries its own key and a new PIN only
 * re-wraps the data key.
 */
public class EncryptionManager {

    /**
     * load and unwrap treat a key file without this leading tag as holding no key.
     */
    private static final int MAGIC = 0x5a504b31; // "ZPK1"
    /**
     * deriveKey uses this round count both to wrap and to unwrap, so changing it leaves existing
     * key files unopenable.
     */
    private static final int ITERATIONS = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static EncryptionManager instance;

    private final ReferenceCounter referenceCounter = new ReferenceCounter();
    private PrivateBoxKey key;
    private SecretKeySpec dataKey;
    private boolean loaded;

    public static synchronized EncryptionManager getInstance() {
        if (instance == null) {
            instance = new EncryptionManager();
        }
        return instance;
    }

    /** Counts the users of the box. While nobody holds it (a restore is rewriting it), the key is dropped and read again on the next acquire. */
    public static class ReferenceCounter {
        /**
         * Starts at 1, so the box is usable without any acquire; a release without a matching
         * acquire brings it to 0 and takes the box offline.
         */
        private int count = 1;

        public void acquireReference() {
            // Locks the manager itself, the monitor its synchronized methods use, so a count
            // change cannot interleave with load or saveKey.
            synchronized (getInstance()) {
                // Rising from 0 clears loaded, so the next getKey or getDataKey reads the key file
                // again, which a restore may have replaced.
                if (count++ == 0) {
                    getInstance().loaded = false;
                }
            }
        }

        public void releaseReference() {
            synchronized (getInstance()) {
                // At 0 both keys are dropped, and load refuses to run until an acquire, so they
                // stay null meanwhile.
                if (--count == 0) {
                    getInstance().key = null;
                    getInstance().dataKey = null;
                }
            }
        }

        boolean isHeld() {
            return count > 0;
        }
    }

    public ReferenceCounter getReferenceCounter() {
        return referenceCounter;
    }

    /** The private box's configuration: this manager (see {@link #isInitialized()}). */
    public EncryptionManager getPrivateConfig() {
        return this;
    }

    /** Whether a password has been set up for the private box. */
    public synchronized boolean isInitialized() {
        // True once a key file with the right tag has been read; a key file without the tag counts
        // as not set up.
        return getKey() != null;
    }

    /** The stored key, or null when no password was ever set. */
    public synchronized PrivateBoxKey getKey() {
        load();
        return key;
    }

    /** Stores a new key (new PIN hash or enabled state), keeping the files readable. */
    public synchronized void saveKey(PrivateBoxKey newKey) {
        load();
        // Reusing the loaded data key keeps files already in the box readable after a PIN change;
        // a new random key is made only when none is loaded.
        SecretKeySpec data = dataKey;
        if (data == null) {
            byte[] raw = new byte[32];
            RANDOM.nextBytes(raw);
            data = new SecretKeySpec(raw, "AES");
        }
        try {
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            RANDOM.nextBytes(salt);
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The wrapping key depends on the new PIN hash and a fresh salt, so the stored data
            // key now opens only with the new hash.
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(newKey.getKeyBytes(), salt), new GCMParameterSpec(128, iv));
            byte[] wrapped = cipher.doFinal(data.getEncoded());
            File file = keyFile();
            file.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeInt(MAGIC);
                out.writeBoolean(newKey.isEnabled());
                // Layout: tag, enabled flag, PIN hash, salt, iv, wrapped key, each byte array
                // length-prefixed by writeBlock; load and unwrap read in the same order.
                writeBlock(out, newKey.getKeyBytes());
                writeBlock(out, salt);
                writeBlock(out, iv);
                writeBlock(out, wrapped);
            } finally {
                out.close();
            }
            // Memory changes only after the file is written, so a failed write leaves the previous
            // keys in effect.
            key = newKey;
            dataKey = data;
            loaded = true;
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /** Called when the camera starts: leaving the box for the camera locks it again and drops decrypted copies. */
    public void onCameraStart() {
        PrivateBoxKey current = getKey();
        if (current != null && current.isEnabled()) {
            // Only an enabled key locks the gallery view; the decrypted copies are cleared either
            // way.
            GalleryViewState.locked = true;
        }
        EncryptedFileManager.clearDecryptedFiles();
    }

    /** The data key, or null when the box has no key or is being restored. */
    synchronized SecretKeySpec getDataKey() {
        load();
        // Null while the counter is at 0, because load then returns early and the release has
        // already cleared dataKey.
        return referenceCounter.isHeld() ? dataKey : null;
    }

    /** Opens the stored data key with a PIN hash; refuses (null) a hash that is not the one it was stored with. */
    static SecretKeySpec unwrap(File file, byte[] pinHash) {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                if (in.readInt() != MAGIC) {
                    return null;
                }
                // The stored flag and hash are skipped and the pinHash argument is used instead,
                // so a candidate hash can be checked; a wrong one fails GCM's tag check and null
                // is returned.
                in.readBoolean();
                readBlock(in);
                byte[] salt = readBlock(in);
                byte[] iv = readBlock(in);
                byte[] wrapped = readBlock(in);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, deriveKey(pinHash, salt), new GCMParameterSpec(128, iv));
                return new SecretKeySpec(cipher.doFinal(wrapped), "AES");
            } finally {
                in.close();
            }
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    private void load() {
        if (loaded || !referenceCounter.isHeld()) {
            return;
        }
        // Marked loaded before reading, so a missing or unreadable file is not retried on every
        // call; both keys are reset first.
        loaded = true;
        key = null;
        dataKey = null;
        File file = keyFile();
        if (!file.exists()) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                if (in.readInt() == MAGIC) {
                    key = new PrivateBoxKey(in.readBoolean(), readBlock(in));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (key != null) {
            // Opens the data key with the stored hash; if that fails, the PIN key stays set but
            // getDataKey returns null.
            dataKey = unwrap(file, key.getKeyBytes());
        }
    }

    static File keyFile() {
        return new File(EncryptedFileManager.encryptedDir, ".key");
    }

    private static SecretKeySpec deriveKey(byte[] pinHash, byte[] salt) throws GeneralSecurityException {
        // Each hash byte becomes one char from 0 to 255 as the PBKDF2 password, e.g. byte -1
        // becomes char 255, so no charset decoding is involved.
        char[] chars = new char[pinHash.length];
        for (int i = 0; i < pinHash.length; i++) {
            chars[i] = (char) (pinHash[i] & 0xff);
        }
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // Derives 256 bits, so the wrapping key is an AES-256 key.
        byte[] raw = factory.generateSecret(new PBEKeySpec(chars, salt, ITERATIONS, 256)).getEncoded();
        return new SecretKeySpec(raw, "AES");
    }

    private static void writeBlock(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Caps each block at 4096 bytes, so a damaged key file fails with an IOException instead
        // of allocating a huge array.
        if (length < 0 || length > 4096) {
            throw new IOException("bad key file");
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }
}
