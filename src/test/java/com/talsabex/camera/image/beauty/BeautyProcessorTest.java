/*
 * Checks the pixel rules of BeautyProcessor on tiny synthetic images: beautify on a half-skin,
 * half-blue face, enlarge on an array whose values are column indexes, and stretch on a strip
 * whose rows hold their own numbers. Each input encodes a pixel's source position or kind in its
 * value, so outputs can be checked against exact numbers.
 */
package com.talsabex.camera.image.beauty;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pixel rules the one-key, smooth, big eyes and taller tools rest on. */
@RunWith(RobolectricTestRunner.class)
public class BeautyProcessorTest {

    private static final int SKIN = 0xffdca88c;
    private static final int BLUE = 0xff203080;

    /** Left half skin with fine noise (pores), right half blue. */
    private static Bitmap face() {
        int[] px = new int[40 * 40];
        for (int i = 0; i < px.length; i++) {
            int x = i % 40;
            // Columns 0 to 19 alternate SKIN plus and minus 0x080808 in a checkerboard set by the
            // parity of x + y, so horizontal neighbours always differ; columns 20 to 39 are solid
            // BLUE.
            px[i] = x >= 20 ? BLUE : SKIN + ((x + i / 40) % 2 == 0 ? 0x080808 : -0x080808);
        }
        return Bitmap.createBitmap(px, 40, 40, Bitmap.Config.ARGB_8888);
    }

    private static int red(Bitmap b, int x, int y) {
        // Shifts out bits 16 to 23 of the ARGB pixel, the red channel.
        return (b.getPixel(x, y) >> 16) & 255;
    }

    @Test
    public void beautifySmoothsAndLightensSkinOnlyByStrength() {
        Bitmap src = face();
        Bitmap none = BeautyProcessor.beautify(src, 0);
        // Strength 0 must leave the skin pixel unchanged.
        assertEquals(src.getPixel(5, 5), none.getPixel(5, 5));

        Bitmap out = BeautyProcessor.beautify(src, 20);
        int before = Math.abs(red(src, 5, 5) - red(src, 6, 5));
        int after = Math.abs(red(out, 5, 5) - red(out, 6, 5));
        // At strength 20 the red gap between two neighbours must fall below half of what it was,
        // and their summed red must rise.
        assertTrue("noise " + before + " -> " + after, after < before / 2);
        assertTrue(red(out, 5, 5) + red(out, 6, 5) > red(src, 5, 5) + red(src, 6, 5));
        // Not skin: left as it was, even beside the skin.
        assertEquals(BLUE, out.getPixel(21, 5));
        assertEquals(BLUE, out.getPixel(39, 39));
    }

    @Test
    public void enlargeMagnifiesInsideTheCircleOnly() {
        int w = 40;
        int[] px = new int[w * w];
        for (int i = 0; i < px.length; i++) {
            // Each value is its own column index, so a moved pixel shows which column it was read
            // from.
            px[i] = i % w;
        }
        // Centre (20, 20), radius 10, strength 0.5.
        BeautyProcessor.enlarge(px, w, w, 20, 20, 10, 0.5f);
        assertEquals(20, px[20 * w + 20]);
        // Half way out the pixel comes from nearer the centre: 20 + 5 * (1 - 0.25 * 0.5).
        assertEquals(24, px[20 * w + 25]);
        // On the left side 20 - 4.375 = 15.625 is expected as 16, which fits rounding to the
        // nearest column.
        assertEquals(16, px[20 * w + 15]);
        // Column 31 is 11 from the centre and row 5 is 15 away from it, both outside the radius of
        // 10, so those pixels keep their values.
        assertEquals(31, px[20 * w + 31]);
        assertEquals(25, px[5 * w + 25]);
    }

    @Test
    public void stretchScalesTheBandAndKeepsTheRest() {
        int[] px = new int[2 * 10];
        for (int i = 0; i < px.length; i++) {
            // With a width of 2, i / 2 is the row index, so each row's low byte holds its own
            // number.
            px[i] = 0xff000000 | i / 2;
        }
        // The band covers rows 4 to 7, with 8 exclusive, and grows by 1.5 from 4 rows to 6, so the
        // height becomes 10 + 2 = 12.
        Bitmap out = BeautyProcessor.stretch(Bitmap.createBitmap(px, 2, 10, Bitmap.Config.ARGB_8888), 4, 8, 1.5f);
        assertEquals(12, out.getHeight());
        int[] rows = new int[12];
        for (int y = 0; y < 12; y++) {
            rows[y] = out.getPixel(1, y) & 255;
        }
        // Band output row j reads source row 4 + floor(j / 1.5), giving 4, 4, 5, 6, 6, 7; rows
        // above the band stay put and rows 8 and 9 move down by two.
        assertEquals("[0, 1, 2, 3, 4, 4, 5, 6, 6, 7, 8, 9]", java.util.Arrays.toString(rows));
    }
}
