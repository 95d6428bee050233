/*
 * Stand-in for HoloColorPicker's ColorTemperaturePicker (com.larswerkman.holocolorpicker; absent
 * from the served 1.5 aar): a ring shaded from warm (top, 0) through neutral (sides, 50) to cool
 * (bottom, 100) with a draggable pointer. The pointer angle is atan2(dy, dx) in radians, as in
 * ColorPicker; on release the listener gets the colour and the angle.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorTemperaturePicker extends View {
    private static final int WARM = 0xFFFFA040;
    private static final int NEUTRAL = 0xFFFFF4E6;
    private static final int COOL = 0xFFBFD8FF;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle = 0f;
    private float ringRadius;
    private float ringWidth;
    private OnColorSelectedListener onColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);

        void onAngle(float angle);
    }

    public ColorTemperaturePicker(Context context) {
        this(context, null);
    }

    public ColorTemperaturePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTemperaturePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ringPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setColor(Color.WHITE);
        haloPaint.setShadowLayer(4f, 0f, 1f, 0x40000000);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    /** Places the pointer on the right half for a value from 0 (top) to 100 (bottom). */
    public void setValue(int value) {
        value = Math.max(0, Math.min(100, value));
        angle = (float) ((value - 50) * Math.PI / 100);
        invalidate();
    }

    /** The colour under the pointer. */
    private int colorAt() {
        double a = Math.abs(angle);
        double percent = a <= Math.PI / 2 ? 50 + 100 * angle / Math.PI
                : (angle > 0 ? 150 - 100 * angle / Math.PI : -50 - 100 * angle / Math.PI);
        float f = (float) Math.max(0, Math.min(100, percent)) / 50f;
        return f <= 1f ? blend(WARM, NEUTRAL, f) : blend(NEUTRAL, COOL, f - 1f);
    }

    private static int blend(int from, int to, float f) {
        return Color.argb(255,
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (220 * getResources().getDisplayMetrics().density);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h);
        ringWidth = size * 0.08f;
        ringRadius = size / 2f - ringWidth * 1.5f;
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{NEUTRAL, COOL, NEUTRAL, WARM, NEUTRAL}, new float[]{0f, 0.25f, 0.5f, 0.75f, 1f}));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        float px = cx + (float) (ringRadius * Math.cos(angle));
        float py = cy + (float) (ringRadius * Math.sin(angle));
        canvas.drawCircle(px, py, ringWidth, haloPaint);
        pointerPaint.setColor(colorAt());
        canvas.drawCircle(px, py, ringWidth * 0.7f, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(x, y) > ringRadius + ringWidth * 1.5f) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                angle = (float) Math.atan2(y, x);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                angle = (float) Math.atan2(y, x);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                angle = (float) Math.atan2(y, x);
                invalidate();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.onColorSelected(colorAt());
                    onColorSelectedListener.onAngle(angle);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
