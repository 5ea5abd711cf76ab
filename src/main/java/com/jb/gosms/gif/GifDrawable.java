/*
 * Reads a GIF byte array twice: once by hand to get its logical screen size and the start time of
 * every image, and once through Movie to decode and draw it. Playback time lives in position;
 * while running, draw derives it from the uptime since startedAt, wrapped by the total duration,
 * and reschedules itself about every 16 ms through run, which only invalidates. seekToFrame maps a
 * frame index to its start time and stops playback, and start resumes from that position.
 */
package com.jb.gosms.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated GIF. android.graphics.Movie decodes and draws the frames; the GIF's own blocks
 * give its size and the start time of each frame, so a frame can be sought.
 */
public class GifDrawable extends Drawable implements Animatable, Runnable {

    private final Movie movie;
    private final int width;
    private final int height;
    /**
     * Start time in ms of each image in file order; the first entry is always 0.
     */
    private final int[] frameStarts;
    /**
     * Sum of all frame delays in ms; when it is 0, draw does not advance position and holds the
     * current frame.
     */
    private final int duration;
    private boolean running;
    private long startedAt;
    /**
     * Current time in the animation in ms, passed to Movie.setTime.
     */
    private int position;

    public GifDrawable(byte[] data) throws IOException {
        // At least the 13 bytes of the GIF header and logical screen descriptor are needed before
        // any field is read.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF");
        }
        // Little-endian width at bytes 6-7 and height at bytes 8-9 of the logical screen
        // descriptor.
        width = u16(data, 6);
        height = u16(data, 8);
        List<Integer> starts = new ArrayList<Integer>();
        duration = readFrames(data, starts);
        frameStarts = new int[starts.size()];
        for (int i = 0; i < frameStarts.length; i++) {
            frameStarts[i] = starts.get(i);
        }
        // If Movie cannot decode the data, draw finds movie null and draws nothing.
        movie = Movie.decodeByteArray(data, 0, data.length);
    }

    public GifDrawable(String path) throws IOException {
        this(readFile(path));
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // Loops until the array is full or the stream ends, since one read may return fewer
            // bytes than asked for.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    private static int u16(byte[] d, int i) {
        // Unsigned little-endian 16-bit value; e.g. bytes 0x40 then 0x01 give 0x0140 = 320.
        return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
    }

    /** Walks the GIF's blocks, noting when each image starts; returns the total time in ms. */
    private static int readFrames(byte[] d, List<Integer> starts) {
        // Blocks start after the 13-byte header and logical screen descriptor.
        int p = 13;
        if ((d[10] & 0x80) != 0) {
            // Skips the global colour table when bit 7 of byte 10 is set; for low three bits n it
            // holds 3 << (n + 1) bytes, e.g. n = 7 gives 768 bytes.
            p += 3 << ((d[10] & 7) + 1);
        }
        int time = 0;
        int delay = 0;
        while (p < d.length) {
            int block = d[p++] & 0xff;
            // Extension block: a label byte follows; a graphic control extension carries the delay
            // for the next image.
            if (block == 0x21 && p + 1 < d.length) {
                int label = d[p++] & 0xff;
                if (label == 0xf9 && p + 4 < d.length) {
                    // The delay is in hundredths of a second, just after the size byte and packed
                    // byte, so 10 becomes 100 ms.
                    delay = u16(d, p + 2) * 10;
                }
                p = skipSubBlocks(d, p);
            } else if (block == 0x2c && p + 9 <= d.length) {
                int packed = d[p + 8] & 0xff;
                p += 9;
                if ((packed & 0x80) != 0) {
                    // Skips a local colour table, sized by the same rule as the global one.
                    p += 3 << ((packed & 7) + 1);
                }
                // The +1 steps over the LZW minimum code size byte that comes before the image's
                // data sub-blocks.
                p = skipSubBlocks(d, p + 1);
                // The image starts at the time reached so far, then the clock advances by its
                // delay; resetting delay means an image without its own control block adds no
                // time.
                starts.add(time);
                time += delay;
                delay = 0;
            } else {
                // Any other byte, the trailer included, ends the walk; images after it are not
                // counted.
                break;
            }
        }
        return time;
    }

    /**
     * Steps over size-prefixed sub-blocks up to the zero-length terminator and returns the index
     * just past it, or past the end on truncated data.
     */
    private static int skipSubBlocks(byte[] d, int p) {
        while (p < d.length) {
            int size = d[p++] & 0xff;
            if (size == 0) {
                break;
            }
            p += size;
        }
        return p;
    }

    /** Shows the given frame (0 is the first) and holds it there. */
    public void seekToFrame(int frame) {
        if (frameStarts.length > 0) {
            // Clamps the index to the known frames; e.g. with 5 frames, -2 shows frame 0 and 9
            // shows frame 4.
            position = frameStarts[Math.max(0, Math.min(frame, frameStarts.length - 1))];
        }
        // Stopping keeps draw from overwriting the sought position with clock time.
        stop();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        if (running && duration > 0) {
            // Wraps elapsed time into one loop; e.g. duration 1000 ms and 2350 ms since startedAt
            // give position 350.
            position = (int) ((SystemClock.uptimeMillis() - startedAt) % duration);
        }
        movie.setTime(position);
        Rect b = getBounds();
        canvas.save();
        canvas.translate(b.left, b.top);
        if (!b.isEmpty() && width > 0 && height > 0) {
            // Scales the GIF's own size to the bounds on each axis separately, so the aspect ratio
            // follows the bounds.
            canvas.scale(b.width() / (float) width, b.height() / (float) height);
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (running) {
            // Keeps the animation going: run invalidates about 16 ms later, which calls draw
            // again.
            scheduleSelf(this, SystemClock.uptimeMillis() + 16);
        }
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            // Backdating the start by position resumes from the frame held by seekToFrame or by
            // the last stop.
            startedAt = SystemClock.uptimeMillis() - position;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        // Removes a pending run so no further frame is scheduled.
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
