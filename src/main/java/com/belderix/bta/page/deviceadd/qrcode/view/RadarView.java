/*
 * Always draws three rings, plus a rotated sweep gradient while animator is non-null. start
 * creates an endless animator whose updates store the angle in degrees and invalidate the view.
 * stop cancels the animator and sets it to null, so the next draw shows only the rings. Detaching
 * from the window calls stop.
 */
package com.belderix.bta.page.deviceadd.qrcode.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Radar sweep shown while a device is being searched for or provisioned: rings with a rotating
 * sweep, running between start() and stop().
 */
public class RadarView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * The current sweep angle, from 0 to 360, set on each animator update.
     */
    private float degrees;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(0x331E6FFF);
    }

    public void start() {
        // Calling start while it is already running does nothing, so it cannot stack animators.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(2000);
        // One full turn every 2000 ms, repeated forever; the linear interpolator keeps the speed
        // constant.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Nulling the animator makes onDraw skip the sweep, and a second stop call does
            // nothing.
            animator = null;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the endless animator from going on invalidating a view that is
        // no longer shown.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 2 px inset keeps the 2 px ring stroke inside the view. For example, a 200 by 100
        // view gives cx 100, cy 50 and radius 48, so the rings have radii 16, 32 and 48.
        float radius = Math.min(cx, cy) - 2;
        // A view that is too small to fit the inset draws nothing.
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, ringPaint);
        }
        if (animator != null) {
            // The shader is rebuilt on each frame because its centre depends on the current size.
            sweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, 0x801E6FFF));
            canvas.save();
            // Rotating the canvas about the centre turns the fixed gradient; save and restore keep
            // the rotation from affecting later drawing.
            canvas.rotate(degrees, cx, cy);
            canvas.drawCircle(cx, cy, radius, sweepPaint);
            canvas.restore();
        }
    }
}
