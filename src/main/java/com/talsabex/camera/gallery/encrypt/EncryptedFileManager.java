/*
 * Reads and writes the private box's files and moves media into and out of it. write lays each
 * file out as a tag int, the length of a sealed details block, that block (a 12-byte iv, then the
 * AES-GCM ciphertext of a JSON object), a 16-byte CTR iv, and then the content. openRaw is the
 * single reader: it checks the tag and length, opens the details, and leaves the stream at the CTR
 * iv, which open consumes to stream the content. readDetails, readBean, decryptTo and decryptBytes
 * all go through it, so a file that fails the GCM check yields null everywhere.
 */
package com.talsabex.camera.gallery.encrypt;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.files.FileUtils;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.MediaTypeChecker;
import com.talsabex.camera.media.MediaUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The files of the private box. Each file holds its details (name, mime, size, rotation, where it
 * came from) sealed with AES-GCM, then its content under AES-CTR, both with the box's data key
 * ({@link EncryptionManager}); a file that does not open with the key is refused.
 */
public class EncryptedFileManager {

    /**
     * Written first by write and required by openRaw; a file starting with anything else is
     * refused before any decryption.
     */
    private static final int MAGIC = 0x5a504231; // "ZPB1"
    /**
     * One shared generator for every iv, so each file and each details block gets fresh random ivs
     * under the same reused data key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The box: the encrypted files and the gallery's thumbnails of them live below it. */
    public static String privateDir = new File(CameraApp.getApplication().getFilesDir(), "private").getPath();
    /**
     * isEncryptedFile matches against this plus a trailing slash, so a sibling folder whose name
     * merely starts with the same text does not match; EncryptionManager keeps its key file here
     * too.
     */
    public static String encryptedDir = privateDir + "/encrypted";
    /** Where a backup is unpacked before it replaces the box. */
    public static String tempDir = new File(CameraApp.getApplication().getFilesDir(), "private_restore").getPath();
    /** Decrypted copies handed to other apps or screens. */
    static String decryptedDir = new File(CameraApp.getApplication().getCacheDir(), "private_share").getPath();

    /** Moves a plain file into the box; the plain file is deleted once encrypted. */
    public static void encryptFile(Context context, String path, String name, String mime, long size,
                                   int width, int height, int degree, EncryptCallback callback) {
        File src = new File(path);
        Uri result = null;
        try {
            InputStream in = new FileInputStream(src);
            // The given name becomes the box file's name and is recorded in the details; write
            // adds _1, _2 and so on when the name is taken, and always closes in.
            File out = write(in, name, details(name, mime, size, width, height, degree, path, src.lastModified()));
            // Only a completed write deletes the plain file, so a failed encryption leaves it in
            // place and reports a null result.
            if (out != null) {
                src.delete();
                result = Uri.fromFile(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The source is reported as a file uri of the original path even though that file has been
        // deleted.
        if (callback != null) {
            callback.onComplete(Uri.fromFile(src), result);
        }
    }

    public static void encryptImage(Context context, Uri uri, String path, String name, EncryptCallback callback) {
        encryptMedia(context, uri, path, name, callback);
    }

    public static void encryptVideo(Context context, Uri uri, String path, String name, EncryptCallback callback) {
        encryptMedia(context, uri, path, name, callback);
    }

    /** Moves a media item of the album into the box and removes it from the album. */
    private static void encryptMedia(Context context, Uri uri, String path, String name, EncryptCallback callback) {
        Uri result = null;
        BitmapBean bean = BitmapUtils.queryBitmapBean(context, uri);
        try {
            // A readable file path is preferred over the content resolver; openInputStream may
            // return null, which the next check handles.
            InputStream in = path != null && new File(path).exists() ? new FileInputStream(path)
                    : context.getContentResolver().openInputStream(uri);
            // Without the media-store row there are no dimensions or rotation to record, so the
            // stream is closed and nothing is written.
            if (bean != null && in != null) {
                String mime = mimeOf(context, uri, path, bean.mType);
                // Keeps the store's date when it is positive, otherwise uses the file's
                // modification time; e.g. mDate 0 with an existing path takes lastModified, while
                // with no path mDate is kept even when it is 0.
                long date = bean.mDate > 0 || path == null ? bean.mDate : new File(path).lastModified();
                // The recorded size is the file's length, or 0 when only a content uri was given.
                File out = write(in, name, details(name, mime, path != null ? new File(path).length() : 0,
                        bean.mWidth, bean.mHeight, bean.mDegree, path, date));
                if (out != null) {
                    // The album copy is removed only after the box file is complete.
                    BitmapUtils.deleteMedia(context, uri, path);
                    result = Uri.fromFile(out);
                }
            } else if (in != null) {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onComplete(uri, result);
        }
    }

    public static void decryptImage(Context context, Uri uri, EncryptCallback callback) {
        decryptMedia(context, uri, callback);
    }

    public static void decryptVideo(Context context, Uri uri, EncryptCallback callback) {
        decryptMedia(context, uri, callback);
    }

    /** Moves an item out of the box back to where it came from (or the album) and adds it to the media store. */
    private static void decryptMedia(Context context, Uri uri, EncryptCallback callback) {
        Uri result = null;
        // The uri must be a file uri into the box; its path is taken as the box file.
        File file = new File(uri.getPath());
        // readDetails also proves that the key opens the file, so a foreign or damaged file
        // reports null without writing anything.
        JSONObject details = readDetails(file);
        if (details != null) {
            String mime = details.optString("mime", "image/jpeg");
            String origin = details.optString("origin", "");
            // Restores to the recorded origin only when there is one and nothing occupies it now;
            // otherwise the item goes to the album as its name plus the mime's extension, e.g.
            // IMG_1 with image/jpeg becomes IMG_1.jpg.
            File target = origin.length() > 0 && !new File(origin).exists() ? new File(origin)
                    : new File(MediaUtils.getAlbumPath(), details.optString("name") + extension(mime));
            if (decryptTo(file, target)) {
                // Registers the restored file with the media store and falls back to its file uri
                // when no uri comes back; the box file is deleted in both cases once the copy has
                // succeeded.
                result = FileUtils.insertMedia(context, target.getName(), mime, details.optLong("date"), null,
                        details.optInt("degree"), (int) target.length(), target.getPath(),
                        details.optInt("width"), details.optInt("height"));
                if (result == null) {
                    result = Uri.fromFile(target);
                }
                file.delete();
            }
        }
        if (callback != null) {
            callback.onComplete(uri, result);
        }
    }

    /** A decrypted copy of a box file, to hand to another app; null when it does not open. */
    public static File decryptToFile(Context context, Uri uri, boolean forShare) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        File file = new File(uri.getPath());
        JSONObject details = readDetails(file);
        if (details == null) {
            return null;
        }
        // Named after the box file plus the mime's extension, so decrypting the same file again
        // overwrites the earlier copy; clearDecryptedFiles empties this folder.
        File target = new File(decryptedDir, file.getName() + extension(details.optString("mime")));
        return decryptTo(file, target) ? target : null;
    }

    /**
     * Delegates with forShare true, giving the same copy in decryptedDir as decryptToFile.
     */
    public static File decryptToTempFile(Context context, Uri uri, boolean isImage) {
        return decryptToFile(context, uri, true);
    }

    /** Saves an edited picture straight into the box, as if it had been saved to dir/name. */
    public static boolean saveEncryptedBitmap(Context context, Bitmap bitmap, int quality, String dir, String name,
                                              boolean legacyPath, EncryptCallback callback) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The extension of name picks PNG or JPEG for both the compression and the recorded mime;
        // any other extension is saved as JPEG.
        boolean png = name.toLowerCase().endsWith(".png");
        if (bitmap == null || !bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                quality, bytes)) {
            return false;
        }
        // Strips only the last extension, e.g. "a.b.png" becomes "a.b"; decryptMedia uses this
        // base name when the origin is taken.
        String baseName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        // The box file is named by the current time in milliseconds rather than by name, and
        // dir/name is recorded as origin, so a later decrypt returns it there if that path is
        // free.
        File out = write(new ByteArrayInputStream(bytes.toByteArray()), String.valueOf(System.currentTimeMillis()),
                details(baseName, png ? "image/png" : "image/jpeg", bytes.size(), bitmap.getWidth(),
                        bitmap.getHeight(), 0, new File(dir, name).getPath(), System.currentTimeMillis()));
        if (out == null) {
            return false;
        }
        if (callback != null) {
            // The source is null because the picture never existed as a plain file.
            callback.onComplete(null, Uri.fromFile(out));
        }
        return true;
    }

    /** The item a box file holds, or null when it does not open with the box's key. */
    public static BitmapBean readBean(File file) {
        JSONObject details = readDetails(file);
        if (details == null) {
            return null;
        }
        BitmapBean bean = new BitmapBean();
        bean.mPath = file.getPath();
        bean.mUri = Uri.fromFile(file);
        bean.mWidth = details.optInt("width");
        bean.mHeight = details.optInt("height");
        bean.mDegree = details.optInt("degree");
        bean.mDate = details.optLong("date");
        // The type comes from the sealed mime and dimensions, while the path and uri point at the
        // box file itself rather than the original.
        bean.mType = MediaTypeChecker.typeOf(details.optString("mime"), bean.mWidth, bean.mHeight);
        return bean;
    }

    public static boolean isEncryptedFile(String path) {
        return path != null && path.startsWith(encryptedDir + "/");
    }

    /** The whole content of a box file, or null. */
    public static byte[] decryptBytes(String path) {
        File file = new File(path);
        // Null from open means there is no key or the file fails the header or GCM check; copy
        // closes the stream, and a read error also yields null.
        InputStream in = open(file);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Seals bytes with the box's key (iv first), or null when the box has no key. */
    static byte[] encryptBytes(byte[] data) {
        SecretKeySpec key = EncryptionManager.getInstance().getDataKey();
        if (key == null) {
            return null;
        }
        try {
            // The result is the 12-byte iv followed by the GCM ciphertext and its 16-byte tag,
            // e.g. 100 input bytes give 128 bytes; openRaw splits the details block at the same
            // 12.
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] result = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(sealed, 0, result, iv.length, sealed.length);
            return result;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    static void clearDecryptedFiles() {
        // listFiles gives null when the folder was never created; only its direct children are
        // deleted.
        File[] files = new File(decryptedDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static JSONObject details(String name, String mime, long size, int width, int height, int degree,
                                      String origin, long date) {
        JSONObject details = new JSONObject();
        try {
            // Every key is always written, and a null origin is stored as "" so that
            // decryptMedia's length check treats it as unknown.
            details.put("name", name).put("mime", mime).put("size", size).put("width", width)
                    .put("height", height).put("degree", degree).put("date", date)
                    .put("origin", origin == null ? "" : origin);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return details;
    }

    /** Writes the stream, encrypted, as a new box file; closes the stream. */
    private static File write(InputStream in, String name, JSONObject details) {
        // A missing key is turned into null only inside the try, so the finally still closes in.
        SecretKeySpec key = EncryptionManager.getInstance().getDataKey();
        File dir = new File(encryptedDir);
        File out = new File(dir, name);
        // Picks a free name by suffix; e.g. if "x" and "x_1" exist, the file becomes "x_2".
        for (int i = 1; out.exists(); i++) {
            out = new File(dir, name + "_" + i);
        }
        try {
            if (key == null) {
                return null;
            }
            dir.mkdirs();
            // If sealing fails, encryptBytes returns null and the later sealed.length throws
            // NullPointerException, which the catch handles by deleting the file and returning
            // null.
            byte[] sealed = encryptBytes(details.toString().getBytes("UTF-8"));
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // The order written here must match openRaw and open: tag, details length, details,
            // CTR iv, then content.
            DataOutputStream file = new DataOutputStream(new FileOutputStream(out));
            try {
                file.writeInt(MAGIC);
                file.writeInt(sealed.length);
                file.write(sealed);
                file.write(iv);
                OutputStream body = new CipherOutputStream(file, cipher);
                copy(in, body);
                // Closing the cipher stream writes the last bytes and closes file; the finally
                // closes file again in case copy threw.
                body.close();
            } finally {
                file.close();
            }
            return out;
        } catch (IOException | GeneralSecurityException | NullPointerException e) {
            e.printStackTrace();
            // A partial file is removed, so no entry that fails to open is left in the box.
            out.delete();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static JSONObject readDetails(File file) {
        Opened opened = openRaw(file);
        if (opened == null) {
            return null;
        }
        try {
            // Only the details are wanted, so the stream that openRaw left open at the CTR iv is
            // closed here.
            opened.in.close();
        } catch (IOException ignored) {
        }
        return opened.details;
    }

    /** A box file opened past its details. */
    private static final class Opened {
        /**
         * Positioned just after the details block, at the content's 16-byte iv; the receiver must
         * close it.
         */
        final DataInputStream in;
        final JSONObject details;

        Opened(DataInputStream in, JSONObject details) {
            this.in = in;
            this.details = details;
        }
    }

    /** Opens a box file past its details; null when it does not open with the key. */
    private static Opened openRaw(File file) {
        SecretKeySpec key = EncryptionManager.getInstance().getDataKey();
        if (key == null || !file.isFile()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                int length;
                // The details length must be at least the 12-byte iv and at most 64 KiB, so a
                // corrupt header cannot force a huge allocation; e.g. a length of 200 reads 200
                // bytes, using bytes 0-11 as the iv and 12-199 as ciphertext plus tag.
                if (in.readInt() != MAGIC || (length = in.readInt()) < 12 || length > 65536) {
                    in.close();
                    return null;
                }
                byte[] sealed = new byte[length];
                in.readFully(sealed);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // GCM checks the details, so a wrong key or any changed byte in the block throws
                // and the file is refused.
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, 12));
                return new Opened(in, new JSONObject(new String(cipher.doFinal(sealed, 12, length - 12), "UTF-8")));
            } catch (IOException | GeneralSecurityException | JSONException e) {
                in.close();
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The decrypted content of a box file, or null. */
    private static InputStream open(File file) {
        Opened opened = openRaw(file);
        if (opened == null) {
            return null;
        }
        DataInputStream in = opened.in;
        try {
            byte[] iv = new byte[16];
            in.readFully(iv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // The key is fetched again; if it is null, init fails and the catch closes the stream
            // and returns null.
            cipher.init(Cipher.DECRYPT_MODE, EncryptionManager.getInstance().getDataKey(), new IvParameterSpec(iv));
            // The returned stream decrypts as it is read and wraps in, so the caller closes the
            // file by closing it.
            return new CipherInputStream(in, cipher);
        } catch (IOException | GeneralSecurityException | NullPointerException e) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    private static boolean decryptTo(File file, File target) {
        InputStream in = open(file);
        if (in == null) {
            return false;
        }
        // Creates the target's folder first, e.g. decryptedDir on first use.
        target.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            // A partly written target is deleted, and the caller sees false.
            target.delete();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[64 * 1024];
            int count;
            // Stops when read returns 0 or -1; in is always closed, while out is left to the
            // caller.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }

    private static String mimeOf(Context context, Uri uri, String path, int type) {
        // The order is: the resolver's type for content uris, then the type from the path, then a
        // guess from the media type code of video/mp4, image/gif or image/jpeg.
        String mime = uri != null && "content".equals(uri.getScheme()) ? context.getContentResolver().getType(uri) : null;
        if (mime == null) {
            mime = FileUtils.getMimeType(path);
        }
        if (mime == null) {
            mime = MediaTypeChecker.isVideo(type) ? "video/mp4" : MediaTypeChecker.isGif(type) ? "image/gif" : "image/jpeg";
        }
        return mime;
    }

    private static String extension(String mime) {
        if (mime == null || mime.indexOf('/') < 0) {
            return "";
        }
        // Uses the mime subtype as the extension and maps jpeg to jpg, e.g. image/png gives ".png"
        // and video/mp4 gives ".mp4"; a null mime or one without a slash gives "".
        String ext = mime.substring(mime.indexOf('/') + 1);
        return "." + ("jpeg".equals(ext) ? "jpg" : ext);
    }
}
