/*
 * Checks the private box end to end: a picture is encrypted under a key saved with a PIN hash,
 * moved out of its plain location and stored without its plaintext bytes. Then a wrong PIN and a
 * replaced PIN are tried against the wrapped key file, and the stored item is finally decrypted
 * after the PIN change. The steps share EncryptionManager's singleton state, so the order of
 * saveKey, encryptFile and decryptToFile calls matters.
 */
package com.talsabex.camera.gallery.encrypt;

import android.net.Uri;

import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;
import com.talsabex.camera.image.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EncryptedFileManagerTest {

    /**
     * Hashes the PIN's UTF-8 bytes with SHA-256, giving the 32-byte value that PrivateBoxKey takes
     * and that unwrap is tried with.
     */
    private static byte[] hash(String pin) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(pin.getBytes("UTF-8"));
    }

    @Test
    public void privateBoxFilesOpenOnlyWithTheirPin() throws Exception {
        EncryptionManager manager = EncryptionManager.getInstance();
        manager.saveKey(new PrivateBoxKey(true, hash("1234")));
        byte[] content = "a picture of the private box".getBytes("UTF-8");
        File plain = File.createTempFile("plain", ".jpg");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(content);
        }
        // A one-slot array lets the anonymous callback hand the result back; the assertion right
        // after relies on onComplete having run before encryptFile returns.
        final Uri[] encrypted = new Uri[1];
        EncryptedFileManager.encryptFile(null, plain.getPath(), "one", "image/jpeg", content.length, 4, 3, 90,
                new EncryptCallback() {
                    @Override
                    public void onComplete(Uri source, Uri result) {
                        encrypted[0] = result;
                    }
                });
        assertNotNull(encrypted[0]);
        assertFalse("moved into the box", plain.exists());
        byte[] stored = Files.readAllBytes(new File(encrypted[0].getPath()).toPath());
        // ISO-8859-1 maps every byte to exactly one char, so searching for the plaintext works
        // over arbitrary ciphertext bytes.
        assertFalse(new String(stored, "ISO-8859-1").contains("private box"));
        // The rotation argument passed to encryptFile, 90, comes back as the first box item's
        // mDegree.
        assertEquals(90, BitmapUtils.queryPrivateMedia(null).get(0).mDegree);

        // A wrong PIN does not open the box's key.
        assertNull(EncryptionManager.unwrap(EncryptionManager.keyFile(), hash("9999")));
        // A new PIN keeps the files readable and the old one stops opening the key.
        manager.saveKey(new PrivateBoxKey(true, hash("5678")));
        assertNull(EncryptionManager.unwrap(EncryptionManager.keyFile(), hash("1234")));
        // Cycling the reference makes the decrypt go through a fresh acquire, so the byte-for-byte
        // copy proves the item is still readable after the PIN change; isInitialized afterwards
        // shows the reacquire left the manager ready.
        manager.getReferenceCounter().releaseReference();
        manager.getReferenceCounter().acquireReference();
        File copy = EncryptedFileManager.decryptToFile(null, encrypted[0], true);
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
        assertTrue(manager.isInitialized());
    }
}
