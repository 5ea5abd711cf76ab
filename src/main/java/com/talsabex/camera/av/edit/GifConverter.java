/*
 * Builds an animated GIF89a from a video. It samples frames with MediaMetadataRetriever every 100
 * ms from the start, scales them all to one shared size, maps each pixel into a fixed
 * red-green-blue cube and LZW-compresses the indices into the file. start runs convert on a new
 * thread, and onProgress, onSuccess and onFailed are all called on that worker thread, not the
 * main thread. An encrypted source is first decrypted to a file through EncryptedFileManager. The
 * width and height fields, set from the first frame, tie scaled, writeHeader and writeFrame
 * together.
 */
package com.talsabex.camera.av.edit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns a short (dynamic) video into an animated GIF: frames every 100 ms, at most 320 px on a
 * side, in a fixed 252-colour palette, looping. Runs on its own thread; the callback hears the
 * progress (0..1) and the result.
 */
public class GifConverter {

    public interface GifProgressCallback {
        void onFailed(File file);

        void onProgress(float progress);

        void onSuccess(File file);
    }

    private static final int FRAME_MS = 100;
    private static final int MAX_FRAMES = 50;
    private static final int MAX_SIDE = 320;

    private final File src;
    private final File out;
    private final GifProgressCallback callback;

    public GifConverter(File src, String out, GifProgressCallback callback) throws IOException {
        if (!src.isFile()) {
            throw new IOException("no video " + src);
        }
        this.src = src;
        this.out = new File(out);
        this.callback = callback;
    }

    public void start() {
        // Any exception from convert becomes onFailed with the output file, as does a false
        // result. Decrypt, decode and write errors all end the same way.
        new Thread("GifConverter") {
            @Override
            public void run() {
                boolean done;
                try {
                    done = convert();
                } catch (Exception e) {
                    done = false;
                }
                if (done) {
                    callback.onSuccess(out);
                } else {
                    callback.onFailed(out);
                }
            }
        }.start();
    }

    private boolean convert() throws IOException {
        String path = src.getPath();
        if (EncryptedFileManager.isEncryptedFile(path)) {
            File copy = EncryptedFileManager.decryptToFile(CameraApp.getApplication(), Uri.fromFile(src), true);
            if (copy == null) {
                return false;
            }
            path = copy.getPath();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long ms = duration == null ? 0 : Long.parseLong(duration);
            // The frame count is the duration over 100 ms, clamped to 1..50. A 3,200 ms clip gives
            // 32 frames; a 10 s clip gives 50 frames that cover only its first 5 s; a missing
            // duration gives one frame at time 0.
            int count = (int) Math.max(1, Math.min(MAX_FRAMES, ms / FRAME_MS));
            OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
            try {
                int frames = 0;
                for (int i = 0; i < count; i++) {
                    // getFrameAtTime takes microseconds, so frame i is taken at i × 100,000 µs. A
                    // frame that cannot be decoded is skipped but still advances the progress.
                    Bitmap frame = retriever.getFrameAtTime(i * FRAME_MS * 1000L,
                            MediaMetadataRetriever.OPTION_CLOSEST);
                    if (frame != null) {
                        frame = scaled(frame);
                        // The header is written lazily because the logical screen size comes from
                        // the first decodable frame. The delay passed below is in hundredths of a
                        // second, so 100 ms becomes 10.
                        if (frames == 0) {
                            writeHeader(os);
                        }
                        writeFrame(os, frame, FRAME_MS / 10);
                        frames++;
                    }
                    callback.onProgress((i + 1) / (float) count);
                }
                if (frames == 0) {
                    return false;
                }
                os.write(0x3B);
            } finally {
                os.close();
            }
            return true;
        } finally {
            retriever.release();
        }
    }

    private int width;
    private int height;

    private Bitmap scaled(Bitmap frame) {
        if (width == 0) {
            // This only ever shrinks: the longer side is brought to at most 320 px. For example,
            // 1920×1080 gets scale 1/6 and becomes 320×180, while 240×160 stays as it is; each
            // side is at least 1 px.
            float scale = Math.min(1f, MAX_SIDE / (float) Math.max(frame.getWidth(), frame.getHeight()));
            width = Math.max(1, Math.round(frame.getWidth() * scale));
            height = Math.max(1, Math.round(frame.getHeight() * scale));
        }
        // Every frame must come back exactly width×height, because writeFrame reads pixels with
        // width as the stride.
        return frame.getWidth() == width && frame.getHeight() == height ? frame
                : Bitmap.createScaledBitmap(frame, width, height, true);
    }

    private void writeHeader(OutputStream os) throws IOException {
        os.write("GIF89a".getBytes("US-ASCII"));
        writeShort(os, width);
        writeShort(os, height);
        os.write(0xF7); // global colour table of 256 entries
        os.write(0);
        os.write(0);
        for (int i = 0; i < 256; i++) { // 6 reds x 7 greens x 6 blues, then black
            // Entry i holds red (i/42)×51, green (i/6 mod 7)×255/6 and blue (i mod 6)×51, so entry
            // 251 is (255, 255, 255). Entries 252 to 255 are black padding.
            os.write(i < 252 ? i / 42 * 51 : 0);
            os.write(i < 252 ? i / 6 % 7 * 255 / 6 : 0);
            os.write(i < 252 ? i % 6 * 51 : 0);
        }
        os.write(new byte[]{0x21, (byte) 0xFF, 11});
        os.write("NETSCAPE2.0".getBytes("US-ASCII"));
        os.write(new byte[]{3, 1, 0, 0, 0}); // loop for ever
    }

    private void writeFrame(OutputStream os, Bitmap frame, int delay) throws IOException {
        // This is a graphic control extension with a 4-byte body and no disposal or transparency
        // flags, followed by the delay, transparent index 0 and a block terminator. Byte 0x2C then
        // opens the image descriptor, placed at 0,0.
        os.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(os, delay);
        os.write(new byte[]{0, 0, 0x2C});
        writeShort(os, 0);
        writeShort(os, 0);
        writeShort(os, width);
        writeShort(os, height);
        os.write(0);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Each channel is rounded to its nearest cube level: red and blue to 0..5, green to
            // 0..6, matching the palette layout. White gives 5, 6 and 5, which makes index 5×42 +
            // 6×6 + 5 = 251.
            int r = (((c >> 16) & 0xFF) * 5 + 127) / 255;
            int g = (((c >> 8) & 0xFF) * 6 + 127) / 255;
            int b = ((c & 0xFF) * 5 + 127) / 255;
            indices[i] = (byte) (r * 42 + g * 6 + b);
        }
        writeLzw(os, indices);
    }

    /** The image data: LZW codes of 9 to 12 bits from code size 8, in sub-blocks of at most 255 bytes. */
    private static void writeLzw(OutputStream os, byte[] indices) throws IOException {
        // The minimum code size is 8, so clear is 256, end of information is 257 and new entries
        // start at 258.
        os.write(8);
        final int clear = 256;
        final int end = 257;
        BitWriter bits = new BitWriter(os);
        // Each key is the prefix code shifted left by 8 and OR'ed with the next byte. Prefixes
        // never exceed 12 bits, so keys stay unique.
        java.util.HashMap<Integer, Integer> table = new java.util.HashMap<Integer, Integer>();
        int next = 258;
        int codeSize = 9;
        bits.write(clear, codeSize);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            // Once the next free code reaches 1 << codeSize, the width grows before the entry is
            // added; for example, entry 512 makes every later code 10 bits. When next hits 4096
            // the table is full, so a clear code goes out and the dictionary restarts at 258 with
            // 9 bits.
            if (next < 4096) {
                if (next == 1 << codeSize) {
                    codeSize++;
                }
                table.put(prefix << 8 | k, next++);
            } else {
                bits.write(clear, codeSize);
                table.clear();
                next = 258;
                codeSize = 9;
            }
            prefix = k;
        }
        bits.write(prefix, codeSize);
        if (next < 4096 && next == 1 << codeSize) {
            codeSize++; // the reader adds an entry after the last code too
        }
        bits.write(end, codeSize);
        bits.flush();
        os.write(0);
    }

    /**
     * Packs codes of varying width least-significant bit first into sub-blocks of up to 255 bytes,
     * each preceded by its length byte. The write method carries fewer than 8 pending bits between
     * calls, so a 12-bit code still fits in the int accumulator.
     */
    private static final class BitWriter {
        private final OutputStream os;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int acc;
        private int count;

        BitWriter(OutputStream os) {
            this.os = os;
        }

        void write(int code, int size) throws IOException {
            acc |= code << count;
            count += size;
            while (count >= 8) {
                put(acc & 0xFF);
                acc >>>= 8;
                count -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[blockSize++] = (byte) b;
            if (blockSize == 255) {
                os.write(255);
                os.write(block, 0, 255);
                blockSize = 0;
            }
        }

        /**
         * Pads the last partial byte with zero bits and emits the final short sub-block. It must
         * run before writeLzw writes the zero-length terminator.
         */
        void flush() throws IOException {
            if (count > 0) {
                put(acc & 0xFF);
                acc = 0;
                count = 0;
            }
            if (blockSize > 0) {
                os.write(blockSize);
                os.write(block, 0, blockSize);
                blockSize = 0;
            }
        }
    }

    private static void writeShort(OutputStream os, int value) throws IOException {
        os.write(value & 0xFF);
        os.write((value >> 8) & 0xFF);
    }
}
