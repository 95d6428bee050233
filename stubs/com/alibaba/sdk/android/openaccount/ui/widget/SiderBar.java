/*
 * Stand-in for the OpenAccount UI SDK's letter index bar com.alibaba.sdk.android.openaccount.ui.widget.SiderBar:
 * draws the hot mark, A-Z and '#' top to bottom and reports the letter under the finger.
 */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.sdk.android.openaccount.ui.model.CountrySort;

public class SiderBar extends View {
    private static final String[] LETTERS = {CountrySort.HOT, "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private int interval;
    private int choose = -1;

    public SiderBar(Context context) {
        this(context, null);
    }

    public SiderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** Letter colour, given as a colour resource id (or a plain colour). */
    public void setTextColor(int color) {
        try {
            paint.setColor(getResources().getColor(color));
        } catch (Exception e) {
            paint.setColor(color);
        }
        invalidate();
    }

    /** Extra space between letters, in 4dp steps. */
    public void setInterval(int interval) {
        this.interval = interval;
        invalidate();
    }

    private float slot() {
        float extra = interval * 4 * getResources().getDisplayMetrics().density;
        float slot = paint.getTextSize() * 1.4f + extra;
        return Math.min(slot, getHeight() / (float) LETTERS.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = slot();
        float top = (getHeight() - slot * LETTERS.length) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, top + slot * (i + 1) - slot / 4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float slot = slot();
        float top = (getHeight() - slot * LETTERS.length) / 2f;
        int index = slot <= 0 ? -1 : (int) ((event.getY() - top) / slot);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            return true;
        }
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        return true;
    }
}
