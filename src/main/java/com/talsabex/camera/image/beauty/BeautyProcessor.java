/*
 * Stateless pixel routines over ARGB int arrays. beautify reads a bitmap, blurs a copy with a
 * separable box filter and mixes the blur back into skin-coloured pixels only. enlarge warps a
 * disc of an existing pixel array in place, sampling bilinearly from a snapshot. stretch rebuilds
 * a bitmap row by row with one band rescaled. beautify and stretch return new bitmaps and leave
 * their input as it was.
 */
package com.talsabex.camera.image.beauty;

import android.graphics.Bitmap;

/**
 * The beauty tools' pixel work: skin smoothing with a little whitening (one-key beauty and smooth
 * skin, run off the main thread), the eye enlargement (big eyes) and the stretch of a band (taller).
 */
public final class BeautyProcessor {

    private BeautyProcessor() {
    }

    /**
     * A smoothed copy of {@code src}. Skin pixels take the mean of their neighbourhood where they
     * differ little from it (pores, blemishes) and keep their own value where they differ much
     * (edges of eyes, lips, hair); they are also lifted a little towards white. Strength 0..20 sets
     * the radius, the mix and the lift; 0 gives an unchanged copy.
     */
    public static Bitmap beautify(Bitmap src, int strength) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        if (strength > 0) {
            // The radius grows with the larger side: a 4000-pixel side at strength 10 gives
            // round(4000 * 10 / 2000) = 20, and it is never below 1.
            int radius = Math.max(1, Math.round(Math.max(w, h) * strength / 2000f));
            int[] mean = blur(px, w, h, radius);
            // At full strength 20 the mix is 1, the luma threshold 52 and the lift 0.1. At
            // strength 5 they are 0.25, 22 and 0.025.
            float mix = strength / 20f;
            float threshold = 12 + strength * 2;
            float lift = strength / 200f;
            for (int i = 0; i < px.length; i++) {
                int c = px[i];
                if (!isSkin(c)) {
                    continue;
                }
                int m = mean[i];
                // k falls linearly from mix to 0 as the luma gap to the mean nears the threshold.
                // With mix 0.5, threshold 32 and a gap of 8, k = 0.5 * 0.75 = 0.375, and gaps of
                // 32 or more keep the pixel's own colour.
                float k = mix * Math.max(0f, 1f - Math.abs(luma(m) - luma(c)) / threshold);
                int rgb = 0;
                // Red, green and blue in turn; alpha is copied back from the source pixel
                // afterwards.
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float v = ((c >> shift) & 255) * (1 - k) + ((m >> shift) & 255) * k;
                    // Moves each channel part of the way to 255: 200 with lift 0.1 becomes 205.5
                    // and rounds to 206.
                    v += (255 - v) * lift;
                    rgb |= Math.min(255, Math.round(v)) << shift;
                }
                px[i] = (c & 0xff000000) | rgb;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Skin colours by their chroma (YCbCr), whatever their brightness. */
    static boolean isSkin(int c) {
        int r = (c >> 16) & 255;
        int g = (c >> 8) & 255;
        int b = c & 255;
        float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b;
        float cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    private static float luma(int c) {
        return 0.299f * ((c >> 16) & 255) + 0.587f * ((c >> 8) & 255) + 0.114f * (c & 255);
    }

    /** The mean colour over a (2r+1) square around each pixel, the edges repeated. */
    static int[] blur(int[] px, int w, int h, int r) {
        int[] tmp = new int[px.length];
        int[] out = new int[px.length];
        // Horizontal pass: each row is a line of w pixels one apart, and rows start w apart.
        blurLines(px, tmp, w, h, r, 1, w);
        // Vertical pass over the horizontal result: each column is a line of h pixels w apart, and
        // columns start one apart.
        blurLines(tmp, out, h, w, r, w, 1);
        return out;
    }

    /** A running mean along {@code lines} lines of {@code len} pixels ({@code step} apart). */
    private static void blurLines(int[] in, int[] out, int len, int lines, int r, int step, int stride) {
        // The window size, which divides the sums with integer truncation.
        int n = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            int sr = 0;
            int sg = 0;
            int sb = 0;
            // Primes the sums with the window around pixel 0, with indices clamped so that
            // out-of-range neighbours repeat the end pixel. With r = 2 it adds pixels 0, 0, 0, 1
            // and 2.
            for (int k = -r; k <= r; k++) {
                int c = in[base + Math.max(0, Math.min(len - 1, k)) * step];
                sr += (c >> 16) & 255;
                sg += (c >> 8) & 255;
                sb += c & 255;
            }
            for (int i = 0; i < len; i++) {
                // Writes the window's mean, then slides the window one step: pixel i+r+1 enters
                // and pixel i-r leaves, both clamped to the line.
                out[base + i * step] = 0xff000000 | (sr / n) << 16 | (sg / n) << 8 | sb / n;
                int add = in[base + Math.min(len - 1, i + r + 1) * step];
                int rem = in[base + Math.max(0, i - r) * step];
                sr += ((add >> 16) & 255) - ((rem >> 16) & 255);
                sg += ((add >> 8) & 255) - ((rem >> 8) & 255);
                sb += (add & 255) - (rem & 255);
            }
        }
    }

    /**
     * Enlarges the round area of radius {@code r} around (cx, cy): {@code px} (w x h) is read from
     * its own copy (between pixels), magnified by 1 / (1 - amount) at the centre and less towards
     * the edge, where the picture joins unchanged. Amount 0..0.5.
     */
    public static void enlarge(int[] px, int w, int h, float cx, float cy, float r, float amount) {
        // Samples come from this snapshot, so pixels already moved in this call never feed later
        // ones, while earlier calls' results do.
        int[] src = px.clone();
        // Only the disc's bounding square, clipped to the picture, is visited. Points at distance
        // r or more are skipped and stay unchanged.
        int x0 = Math.max(0, (int) (cx - r));
        int x1 = Math.min(w - 1, (int) (cx + r));
        int y0 = Math.max(0, (int) (cy - r));
        int y1 = Math.min(h - 1, (int) (cy + r));
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float dx = x - cx;
                float dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / r;
                if (d >= 1) {
                    continue;
                }
                // k scales the offset to the sampled point. It is 1 - amount at the centre and 1
                // at the rim, so the centre reads from nearer in and looks magnified. With amount
                // 0.2 and d = 0.5, k = 1 - 0.25 * 0.2 = 0.95.
                float k = 1 - (d - 1) * (d - 1) * amount;
                // Clamping below w-1 and h-1 keeps the right and lower neighbours used by the
                // bilinear sample inside the array.
                float fx = Math.max(0, Math.min(w - 1.001f, cx + dx * k));
                float fy = Math.max(0, Math.min(h - 1.001f, cy + dy * k));
                int i = (int) fy * w + (int) fx;
                float ax = fx - (int) fx;
                float ay = fy - (int) fy;
                int c = 0;
                // All four channels, alpha included, are interpolated between the four neighbours.
                for (int s = 24; s >= 0; s -= 8) {
                    float top = ((src[i] >> s) & 255) * (1 - ax) + ((src[i + 1] >> s) & 255) * ax;
                    float bottom = ((src[i + w] >> s) & 255) * (1 - ax) + ((src[i + w + 1] >> s) & 255) * ax;
                    c |= Math.round(top * (1 - ay) + bottom * ay) << s;
                }
                px[y * w + x] = c;
            }
        }
    }

    /** {@code src} with the rows from {@code top} to {@code bottom} stretched by {@code scale}. */
    public static Bitmap stretch(Bitmap src, int top, int bottom, float scale) {
        int w = src.getWidth();
        int h = src.getHeight();
        // band is the band's new height, and the picture's height changes by band minus the old
        // height. For example, 100 rows at scale 1.1 become 110, so the output is 10 rows taller.
        int band = Math.round((bottom - top) * scale);
        int outH = h - (bottom - top) + band;
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * outH];
        for (int y = 0; y < outH; y++) {
            // Rows above top are copied as they are, rows inside the new band map back through
            // 1/scale to the nearest source row, and rows below shift by the height change. With
            // top 100, bottom 200 and scale 1.1, output row 155 reads row 150 and output row 215
            // reads row 205.
            int sy = y < top ? y : y < top + band ? top + (int) ((y - top) / scale) : y - band + bottom - top;
            // The min keeps the source row inside the picture.
            System.arraycopy(px, Math.min(h - 1, sy) * w, out, y * w, w);
        }
        return Bitmap.createBitmap(out, w, outH, Bitmap.Config.ARGB_8888);
    }
}
