/*
 * Builds a new bitmap taller than the source by a band a quarter of its width, draws the source at
 * the top on white, and fills the band with the logo on the left, the name and slogan beside it,
 * and up to two right-aligned text lines. Every size comes from the band height, so the layout
 * scales with the picture.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws a share picture: the picture with a band below it holding the app's logo, the app's name
 * and slogan, and the share texts.
 */
public class ShareImageRenderer {

    public static Bitmap render(Context context, Bitmap source, String text, int logoRes, String logoText,
                                String logoName) {
        // Passes its text as description and null as text, so it lands on the upper right-hand
        // line and the lower one stays empty.
        return render(context, source, text, null, logoRes, logoText, logoName);
    }

    public static Bitmap render(Context context, Bitmap source, String description, String text, int logoRes,
                                String logoText, String logoName) {
        int width = source.getWidth();
        // E.g. a 1080-wide source gets a 270 px band; the minimum of 1 keeps very narrow sources
        // from asking for a zero-height band.
        int band = Math.max(width / 4, 1);
        Bitmap result = Bitmap.createBitmap(width, source.getHeight() + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, 0, null);
        int top = source.getHeight();
        // With band 270: margin 33, a 204 px square logo and text size 45.
        int margin = band / 8;
        int logoSize = band - 2 * margin;
        // decodeResource returns null when the resource cannot be decoded, and the logo is then
        // left out.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoRes);
        if (logo != null) {
            canvas.drawBitmap(logo, null, new Rect(margin, top + margin, margin + logoSize, top + margin + logoSize),
                    null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        float textSize = band / 6f;
        paint.setTextSize(textSize);
        float left = 2 * margin + logoSize;
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Baselines step by 1.2 text sizes: name and slogan beside the logo, then description and
        // text from the right edge; with band 270 they fall 78, 132, 186 and 240 px below the
        // picture.
        drawLine(canvas, paint, logoName, left, top + margin + textSize);
        paint.setTypeface(Typeface.DEFAULT);
        drawLine(canvas, paint, logoText, left, top + margin + 2.2f * textSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        drawLine(canvas, paint, description, width - margin, top + margin + 3.4f * textSize);
        drawLine(canvas, paint, text, width - margin, top + margin + 4.6f * textSize);
        return result;
    }

    private static void drawLine(Canvas canvas, Paint paint, String line, float x, float y) {
        // Null lines are skipped, so any of the four texts may be left out.
        if (line != null) {
            canvas.drawText(line, x, y, paint);
        }
    }
}
