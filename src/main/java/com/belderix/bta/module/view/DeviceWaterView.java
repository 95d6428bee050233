/*
 * Draws expanding, fading rings that rise from a filled disc near the bottom centre of the view,
 * as a pulse animation. While the view is running, a Runnable posted on it adds a new
 * ValueAnimator every mWaveCreatedSpeed ms. Each animator grows a radius from mWaveRadiusMin to
 * mWaveRadiusMax over mWaveDuration ms. onDraw paints every live ring and the centre disc into an
 * offscreen bitmap, drops finished animators, and redraws every 10 ms while any remain. start,
 * pause, resume and stop toggle mIsRuning, which decides whether the Runnable reposts itself.
 */
package com.belderix.bta.module.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.belderix.bta.ILog;
import com.belderix.bta.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceWaterView extends View {

    private final String TAG = "DeviceWaterView";

    private Bitmap bitmap;// 最终显示动画的bitmap

    private Canvas bitmapCanvas;//bitmap对应的canvas

    private boolean stroke = false;// 填充方式是否为空心，默认为实心

    // 波纹属性
    private Paint mPaint;
    private int mWaveColor;
    /**
     * With the defaults, each wave lasts 4500 ms and a new one starts every 1000 ms, so about four
     * or five rings are on screen at once.
     */
    private long mWaveDuration = 4500;
    private long mWaveCreatedSpeed = 1000;
    /**
     * Set from 35 dp in the constructor. It is both the radius of the centre disc and the start
     * radius of every ring.
     */
    private float mWaveRadiusMin;
    /**
     * Zero until onSizeChanged sets it to 0.8 of the larger side.
     */
    private float mWaveRadiusMax;
    private Interpolator mInterpolator = new AccelerateInterpolator();
    /**
     * Filled by newWaveAnimator and trimmed in onDraw once animators finish. The list is in
     * creation order, oldest and largest ring first.
     */
    private List<ValueAnimator> mAnimatorList = new ArrayList<>();
    private boolean mIsRuning = false;

    public DeviceWaterView(Context context) {
        this(context, null);
    }

    public DeviceWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceWaterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.stroke = false;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        // 设置画笔属性
        mPaint.setStrokeWidth(3);
        // mWaveColor is still 0 here, so until setColor is called the rings are drawn in black at
        // the alpha onDraw sets.
        mPaint.setColor(mWaveColor);
        mPaint.setDither(true); // 防抖动
        // onDraw sets the style for each ring and for the centre disc, so the style chosen here
        // only holds until the first draw.
        if (stroke) {
            mPaint.setStyle(Paint.Style.STROKE); // 空心
        } else {
            mPaint.setStyle(Paint.Style.FILL); // 实心
        }

        mWaveRadiusMin = DensityUtil.dip2px(context, 35);
    }

    public void start() {
        if (this.mIsRuning) {
            return;
        }
        this.mIsRuning = true;
        // stop recycles the bitmap, so a start after stop rebuilds it from the current size before
        // the first frame.
        if (bitmap != null && bitmap.isRecycled()) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        // Calling run directly adds the first wave at once instead of waiting one interval.
        this.mWaveRunable.run();
    }

    public boolean isStart() {
        return this.mIsRuning;
    }

    /**
     * Clearing the flag and dropping the pending repost end the posting loop. The bitmap is
     * recycled here and is created again in onSizeChanged or by the next start.
     */
    public void stop() {
        this.mIsRuning = false;
        removeCallbacks(this.mWaveRunable);
        clearAnimation();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void pause() {
        this.mIsRuning = false;
        int i = 0;

        while (i < this.mAnimatorList.size()) {
            ValueAnimator animatior = mAnimatorList.get(i);
            // ValueAnimator.pause exists only from API 19. On older devices the running rings keep
            // expanding, and only the creation loop stops, because mIsRuning is false.
            if (Build.VERSION.SDK_INT >= 19) {
                animatior.pause();
            }
            i++;
        }
    }

    public void resume() {
        this.mIsRuning = true;
        int i = 0;

        while (i < this.mAnimatorList.size()) {
            ValueAnimator animatior = this.mAnimatorList.get(i);
            if (Build.VERSION.SDK_INT >= 19) {
                animatior.resume();
            }
            i++;
        }
        // Restarts the posting loop that pause ended by clearing mIsRuning. A repost still pending
        // from before is dropped first, so only one loop runs.
        removeCallbacks(this.mWaveRunable);
        this.mWaveRunable.run();
    }

    private Runnable mWaveRunable = new Runnable() {
        @Override
        public void run() {
            // When mIsRuning is false, the Runnable does nothing and does not repost, which is how
            // stop and pause end the loop.
            if (DeviceWaterView.this.mIsRuning) {
                // 添加一个新的水波动画
                newWaveAnimator();
                invalidate();
                // 延迟后，添加下一个水波动画
                DeviceWaterView.this.postDelayed(DeviceWaterView.this.mWaveRunable, DeviceWaterView.this.mWaveCreatedSpeed);
            }
        }
    };

    public void setColor(int color) {
        this.mWaveColor = color;
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
        postInvalidate();
    }

    public void setDuration(long duration) {
        this.mWaveDuration = duration;
        postInvalidate();
    }

    public void setWaveCreatedSpeed(long duration) {
        this.mWaveCreatedSpeed = duration;
        postInvalidate();
    }

    public float getWaveRadiusMin() {
        return this.mWaveRadiusMin;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        postInvalidate();
    }

    public boolean isStroke() {
        return this.stroke;
    }

    private ValueAnimator newWaveAnimator() {
        ValueAnimator animator = new ValueAnimator();
        // Both ends are read now, so a later size change does not affect rings already running.
        animator.setFloatValues(new float[]{this.mWaveRadiusMin, this.mWaveRadiusMax});
        animator.setDuration(this.mWaveDuration);
        animator.setRepeatCount(0);
        animator.setInterpolator(this.mInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });
        this.mAnimatorList.add(animator);
        animator.start();
        return animator;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a 600x400 view gives 600 * 0.8 = 480.
        this.mWaveRadiusMax = (float) (Math.max(w, h) * .8);

        try {
            // The bitmap uses the measured size rather than w and h. If creation throws, the error
            // is logged, and onDraw draws nothing while bitmap is still null.
            bitmap = Bitmap.createBitmap(DeviceWaterView.this.getMeasuredWidth(), DeviceWaterView.this.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            bitmapCanvas = new Canvas(bitmap);
        } catch(Exception ex) {
            ILog.e(TAG, ex.getMessage());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (bitmap == null || bitmapCanvas == null)
                return;

            // Clears the whole offscreen bitmap to transparent, so each frame starts empty.
            bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // 遍历所有的水波， 并绘制
            List<ValueAnimator> removedAnimtors = new ArrayList<ValueAnimator>();
            for (int i = 0; i < mAnimatorList.size(); ++i) {
                ValueAnimator animator = mAnimatorList.get(i);
                // A ring is drawn only while its animator runs and has not reached the maximum.
                // Otherwise it is cancelled and collected, then removed after the loop, so the
                // indexed loop never loses its place.
                if (animator.isRunning() && !animator.getAnimatedValue().equals(mWaveRadiusMax)
                        ) {
                    float nextRadius = 0;
                    // The following list entry is a newer, smaller ring, so the band between the
                    // two radii gets filled. The newest ring uses the disc edge as its inner
                    // bound.
                    if (i == this.mAnimatorList.size() - 1) {
                        nextRadius = mWaveRadiusMin;
                    }
                    else {
                        nextRadius = (Float)mAnimatorList.get(i + 1).getAnimatedValue();
                    }
                    if (((Float) animator.getAnimatedValue()).floatValue() > this.mWaveRadiusMin) {
                        mPaint.setAlpha(getAlpha(((Float) animator.getAnimatedValue()).floatValue()));
                        mPaint.setStyle(Paint.Style.STROKE);
                        // A stroke of width r - next, centred on radius (r + next) / 2, covers
                        // exactly the band from next to r. Example: r 300 and next 200 draw a 100
                        // px stroke on a circle of radius 250.
                        mPaint.setStrokeWidth(((Float)animator.getAnimatedValue()).floatValue() - nextRadius);
                        // The centre sits mWaveRadiusMin + 20 px above the bottom, so the full
                        // disc fits with 20 px to spare.
                        this.bitmapCanvas.drawCircle(this.getMeasuredWidth() / 2, this.getMeasuredHeight()- this.mWaveRadiusMin - 20,
                                ((Float) animator.getAnimatedValue()).floatValue() / 2 + nextRadius / 2, mPaint);
                    }

                }
                else { // 动画已经停止
                    animator.cancel();
                    removedAnimtors.add(animator);
                }
            }
            this.mAnimatorList.removeAll(removedAnimtors);

            // 绘制中心实心圆
            mPaint.setAlpha(35);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(3);
            this.bitmapCanvas.drawCircle(this.getMeasuredWidth() / 2, this.getMeasuredHeight() - this.mWaveRadiusMin - 20, mWaveRadiusMin, mPaint);

            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            // Redraws every 10 ms while rings exist. Once the list is empty and no new waves are
            // being added, the redraw loop ends.
            if (this.mAnimatorList.size() > 0) {
                postInvalidateDelayed(10);
            }
        } catch (Exception ex){
            ILog.e(TAG, ex.getMessage());
        }
    }

    private int getAlpha(float scale) {
        // Alpha falls linearly from 25 at the disc edge to 0 at the maximum radius. Example: min
        // 100, max 500 and radius 300 give (1 - 0.5) * 0.1 * 255 = 12.75, cast to 12. Before
        // onSizeChanged sets a maximum, it returns 1.
        return mWaveRadiusMax > 0 ? (int) ((1 - (scale - mWaveRadiusMin) / (mWaveRadiusMax - mWaveRadiusMin)) * 0.1 * 255) : 1;
    }
}
