/*
 * Runs GifConverter on fake videos whose duration and frames are registered with
 * ShadowMediaMetadataRetriever, then checks the resulting GIF with the JDK's ImageIO reader. The
 * converter works off the test thread, so each test's callback records every progress value, the
 * output file or "failed" into a synchronized list. TestUtil.waitFor polls that list until the
 * expected events arrive. A missing input file makes the constructor throw before anything starts.
 */
package com.talsabex.camera.av.edit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.talsabex.camera.TestUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GifConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Synchronized because the converter's callbacks add to it from a worker thread while the test
     * thread reads its size and contents.
     */
    private final List<Object> events = java.util.Collections.synchronizedList(new ArrayList<Object>());

    private GifConverter.GifProgressCallback callback() {
        return new GifConverter.GifProgressCallback() {
            @Override
            public void onFailed(File file) {
                events.add("failed");
            }

            @Override
            public void onProgress(float progress) {
                events.add(progress);
            }

            @Override
            public void onSuccess(File file) {
                events.add(file);
            }
        };
    }

    /**
     * A 400×200 frame of one solid colour, so any pixel of the matching GIF frame shows whether
     * frame order and colour survived.
     */
    private static Bitmap frame(int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void aShortVideoBecomesALoopingGifOfItsFrames() throws Exception {
        // The file only has to exist; its duration and frames come from the shadow, keyed by path.
        File video = folder.newFile("ZDYNAMIC_1.mp4");
        new FileOutputStream(video).close();
        // Duration is in milliseconds and frame times in microseconds, so frames at 0, 100000 and
        // 200000 µs fall at 0, 100 and 200 ms inside the 300 ms clip.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), i * 100000L, frame(colors[i]));
        }
        File out = new File(folder.getRoot(), "out.gif");
        new GifConverter(video, out.getPath(), callback()).start();
        // Four events in all: three progress reports, the last of them 1, then onSuccess with the
        // output file.
        assertTrue(TestUtil.waitFor(() -> events.size() == 4));

        assertEquals(out, events.get(3));
        assertEquals(1f, (Float) events.get(2), 0.001f);
        ImageInputStream in = ImageIO.createImageInputStream(out);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(in);
        // getNumImages(true) counts every frame; three means one GIF frame for each 100 ms step.
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < colors.length; i++) {
            BufferedImage image = reader.read(i);
            // Each 400×200 input frame comes out 320×160, keeping the 2:1 shape at four fifths of
            // the size.
            assertEquals(320, image.getWidth());
            assertEquals(160, image.getHeight());
            // Masking drops the alpha byte, so only red, green and blue are compared, at a pixel
            // well inside the frame.
            assertEquals(colors[i] & 0xFFFFFF, image.getRGB(100, 50) & 0xFFFFFF);
        }
        in.close();
    }

    @Test
    public void aVideoWithoutFramesFails() throws Exception {
        File video = folder.newFile("ZDYNAMIC_2.mp4");
        // The file exists but has no registered metadata or frames, so the conversion must end in
        // onFailed.
        new GifConverter(video, new File(folder.getRoot(), "none.gif").getPath(), callback()).start();
        assertTrue(TestUtil.waitFor(() -> events.contains("failed")));
    }

    @Test(expected = java.io.IOException.class)
    public void aMissingVideoIsRefused() throws Exception {
        // The IOException comes from the constructor itself; start() is never reached.
        new GifConverter(new File(folder.getRoot(), "gone.mp4"), "x.gif", callback());
    }
}
