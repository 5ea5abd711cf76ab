/*
 * A horizontally scrolling row of tool buttons. Its single child, taken after inflation, holds the
 * buttons, and one click listener is shared by all of them. Two flags read from AppPrefs decide
 * whether a red dot is drawn on the top-right of the buttons R.id.a86 and R.id.a8c. The stop
 * methods clear a flag in memory and redraw.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.talsabex.camera.theme.IUIChange;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

/**
 * The tools tab: one button per tool (crop, rotate, sticker, doodle, blur, text, beauty, mirror,
 * PIP, frame, magazine); beauty and magazine carry a "new" dot until first opened.
 */
public class OtherBarView extends HorizontalScrollView implements IUIChange {

    /**
     * The scroll view's first and only child, filled in onFinishInflate; setOnClickListener,
     * dispatchDraw and doThemeChanged all need it to be set.
     */
    private ViewGroup buttons;
    private boolean beautyNew;
    private boolean magazineNew;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OtherBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFFF3B30);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttons = (ViewGroup) getChildAt(0);
        // Read once at inflation; the stop methods below change only these fields, not AppPrefs.
        beautyNew = AppPrefs.isBeautyNew();
        magazineNew = AppPrefs.isMagazineNew();
    }

    /** Clicks on every tool button go to {@code l}. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Replaces the scroll view's own click handling: the listener goes to each button, and the
        // caller tells tools apart by view id.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setOnClickListener(l);
        }
    }

    public void stopBeautyAnimation() {
        beautyNew = false;
        invalidate();
    }

    public void stopMagazineAnimation() {
        magazineNew = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dots are drawn after the children, so they sit on top of the buttons.
        super.dispatchDraw(canvas);
        if (beautyNew) {
            drawDot(canvas, buttons.findViewById(R.id.a86));
        }
        if (magazineNew) {
            drawDot(canvas, buttons.findViewById(R.id.a8c));
        }
    }

    private void drawDot(Canvas canvas, View button) {
        // The radius is 4dp. At density 3, r = 12 px, and the dot's centre is 24 px in from the
        // button's right edge and 24 px below its top.
        float r = 4 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(button.getRight() - 2 * r, button.getTop() + 2 * r, r, dotPaint);
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        // Every child must be a TextView for this cast. The text is set to white whatever colours
        // are passed in.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ((TextView) buttons.getChildAt(i)).setTextColor(0xFFFFFFFF);
        }
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
    }
}
