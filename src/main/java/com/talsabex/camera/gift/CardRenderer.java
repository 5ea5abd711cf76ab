/*
 * Decodes a card image resource, copies it into a mutable ARGB_8888 bitmap, and draws the card
 * number on it in white, centred across the width.
 */
package com.talsabex.camera.gift;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.talsabex.camera.CameraApp;

/** Draws a gift card's number onto the card picture. */
public class CardRenderer {

    public static Bitmap renderCard(int cardRes, String cardNumber) {
        Bitmap card = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), cardRes)
                .copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size and baseline both scale with the card's height: on a card 400 pixels high, the
        // text is 40 pixels and sits at y 320.
        paint.setTextSize(card.getHeight() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(card).drawText(cardNumber, card.getWidth() / 2f, card.getHeight() * 0.8f, paint);
        return card;
    }
}
