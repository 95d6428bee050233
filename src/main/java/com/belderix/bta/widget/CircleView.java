/*
 * Draws a square, round view that plays a one-shot progress animation: a grey ring with an
 * optional play icon while idle, then an arc sweeping clockwise from the top to a full circle,
 * then a tick bitmap that fades in and is revealed left to right over a filled check background.
 * execute() builds an AnimatorSet whose ObjectAnimators call setProgress and setCheckProgress, and
 * each setter invalidates so onDraw repaints. The isPlay flag decides what onDraw shows. It is set
 * when the set starts and cleared by a Timer task stopTime ms after the set ends, and that task
 * also triggers AnimateCallback.onStop. While isPlay is false, onDraw zeroes both progress values.
 * Detaching cancels the set and the timer and returns the view to idle.
 */
package com.belderix.bta.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.belderix.bta.component.R;

import java.util.Timer;
import java.util.TimerTask;

public class CircleView extends View {
    private Paint roundPaint;
    private int roundColor = 0xFFCCCCCC;
    private Paint roundProgressPaint;
    private int roundProgressColor;
    private float roundWidth = 1;
    private Paint bitmapPaint;
    protected Bitmap mBitmap;
    protected float progress = 0;
    protected float checkProgress = 0;
    /**
     * Used as a sweep in degrees: it is the end value of the arc animation and the full-circle
     * sweep passed to drawArc.
     */
    private static final float DISAPPEAR_TIME = 360;
    boolean isPlay = false;
    private RectF oval;
    private int circleBgColor = 0x00000000;
    private int circleBgCheckColor = 0x00000000;
    private Paint circleBgPaint;
    private Paint circleBgCheckPaint;
    private Bitmap playBitmap;
    /**
     * Read from the circleViewPlayType attribute with a default of 1; only the value 1 draws the
     * play icon while idle.
     */
    int playType;

    /**
     * Target of the CHECK_PROPERTY animator. onDraw shows the check stage only for values in (0,
     * 1] while isPlay is true.
     */
    public void setCheckProgress(float checkProgress) {
        this.checkProgress = checkProgress;
        invalidate();
    }

    protected AnimateCallback callback;

    public CircleView(Context context) {
        this(context, null);
        initView(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
            circleBgCheckColor = array.getColor(R.styleable.CircleView_circleViewBgCheckColor, circleBgCheckColor);
            playType = array.getInteger(R.styleable.CircleView_circleViewPlayType, 1);
            roundProgressColor = array.getColor(R.styleable.CircleView_circleViewProgresscColor, Color.parseColor("#0079FF"));
            roundColor = array.getColor(R.styleable.CircleView_circleViewStrokeColor, 0xFFCCCCCC);
            circleBgColor = array.getColor(R.styleable.CircleView_circleViewBgColor, 0x00000000);
            // The default is 1dp converted to pixels, and the result is the stroke width of both
            // the grey ring and the progress arc.
            roundWidth = array.getDimension(R.styleable.CircleView_circleViewRoundWidth,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        }
        initPaint();

    }

    private void initPaint() {
        roundPaint = new Paint();
        roundProgressPaint = new Paint();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        oval = new RectF();
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ilop_scene_main_circleview_tick);
        playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.component_scene_play_ico);
        roundPaint.setColor(roundColor);
        roundPaint.setStyle(Paint.Style.STROKE);
        roundPaint.setStrokeWidth(roundWidth);
        roundPaint.setAntiAlias(true);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);

        roundProgressPaint.setColor(roundProgressColor);
        roundProgressPaint.setStyle(Paint.Style.STROKE);
        roundProgressPaint.setStrokeWidth(roundWidth);
        roundProgressPaint.setAntiAlias(true);
        roundProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        circleBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleBgPaint.setColor(circleBgColor);
        circleBgPaint.setAntiAlias(true);
        circleBgPaint.setStyle(Paint.Style.FILL);

        // Copying circleBgPaint keeps its fill style and anti-aliasing, so only the colour differs
        // between the two backgrounds.
        circleBgCheckPaint = new Paint(circleBgPaint);
        circleBgCheckPaint.setColor(circleBgCheckColor);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square using the smaller resolved side; for example, 100 by 60 px measures as
        // 60 by 60.
        int measureFixSize = Math.min(measure(widthMeasureSpec), measure(heightMeasureSpec));
        setMeasuredDimension(measureFixSize, measureFixSize);
    }

    /**
     * UNSPECIFIED falls back to 48dp; EXACTLY and AT_MOST both take the spec size as given.
     */
    private int measure(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        } else {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centre = getMeasuredWidth() / 2; //获取圆心的x坐标
        // The radius is inset by half the stroke so that the stroke stays inside the view. For
        // example, width 100 and roundWidth 4 give centre 50 and radius 48, so the stroke's outer
        // edge reaches 50.
        float radius = centre - roundWidth / 2;
        float thinRadius = centre - roundWidth / 2;
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        if (isPlay) {
            canvas.drawCircle(centre, centre, radius, circleBgPaint);
        } else {
            canvas.drawCircle(centre, centre, thinRadius, roundPaint);
        }

        // Zeroing both values here means an idle view never shows a leftover arc or tick from an
        // earlier run.
        if (!isPlay) {
            checkProgress = 0;
            progress = 0;
            if (playType == 1) {
                bitmapPaint.setAlpha(255);
                // The icon's half-side is 0.3 of the radius; with centre 50 it is 15, giving a 30
                // px square.
                float length = 0.6f * centre / 2;
                RectF rectFs = new RectF(centre - length, centre - length, centre + length, centre + length);
                canvas.drawBitmap(playBitmap, null, rectFs, bitmapPaint);
            }
        }
        // Arc stage applies while progress is strictly between 0 and 360. At exactly 360 the check
        // branch is tried instead, and once the set ends progress stays at 360, so the finished
        // check keeps showing until isPlay is cleared.
        if (progress < DISAPPEAR_TIME && progress > 0) {
            canvas.drawArc(oval, -90, progress, false, roundProgressPaint);
        } else if (checkProgress > 0 && checkProgress <= 1 && isPlay) {
            // Zeroing progress keeps later frames out of the arc branch while checkProgress is in
            // range.
            progress = 0;
            canvas.drawCircle(centre, centre, radius, circleBgCheckPaint);
            canvas.drawArc(oval, -90, DISAPPEAR_TIME, false, roundProgressPaint);
            // Fades the tick with checkProgress; for example, 0.5 gives alpha 127.
            int currentCheckAlpha = (int) (255 * checkProgress);
            bitmapPaint.setAlpha(currentCheckAlpha);
            float length = 1 * centre / 2f;
            RectF rectFs = new RectF(centre - length, centre - length, centre + length, centre + length);
            // The clip widens from the left edge of the tick box. With centre 50 the box spans 25
            // to 75, so checkProgress 0.1 clips to 25..30 and 1 shows the whole tick.
            canvas.clipRect(centre - length, centre - length, centre - length + (length * 2) * checkProgress, centre + length);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            canvas.drawBitmap(mBitmap, null, rectFs, bitmapPaint);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Kept in a field so that a later execute() or a detach can cancel a run still in progress.
     */
    AnimatorSet animation;
    /**
     * The total run time is split 70/30: 840 ms for the arc and 360 ms for the check.
     */
    private long animationTime = 1200;
    /**
     * Delay in ms between the end of the animation set and the return to idle plus the onStop
     * callback.
     */
    private long stopTime = 500;

    Timer timer;

    @Override
    protected void onDetachedFromWindow() {
        if (animation != null) {
            if (animation.isRunning()) {
                animation.cancel();
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        progress = 0;
        checkProgress = 0;
        isPlay = false;
        postInvalidate();
        super.onDetachedFromWindow();
    }

    /**
     * ObjectAnimator finds setProgress and setCheckProgress by these property names through
     * reflection, so renaming either setter or making it non-public breaks the animation.
     */
    public static final String PROGRESS_PROPERTY = "progress";
    public static final String CHECK_PROPERTY = "checkProgress";

    /**
     * Cancelling the current set and timer first means repeated calls restart from the beginning
     * instead of overlapping.
     */
    public void execute() {

        if (animation != null) {
            if (animation.isRunning()) {
                animation.cancel();
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        long animationTime = this.animationTime;

        animation = new AnimatorSet();

        ObjectAnimator radiusAnimation = ObjectAnimator.ofFloat(this, PROGRESS_PROPERTY, new float[]{0, DISAPPEAR_TIME});
        radiusAnimation.setDuration((long) (animationTime * 0.7));

        // Starting at 0.1 rather than 0 lets the first frame of this stage pass the checkProgress
        // > 0 test in onDraw.
        ObjectAnimator radiusAnimation2 = ObjectAnimator.ofFloat(this, CHECK_PROPERTY, new float[]{0.1f, 1});
        radiusAnimation2.setDuration((long) (animationTime * 0.3));

        animation.playSequentially(radiusAnimation, radiusAnimation2);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isPlay = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A new Timer is created for each end and stored in the field so that execute()
                // and detach can cancel it. The task cancels its own captured timer even if the
                // field has since been replaced.
                final Timer currentTimer = new Timer();
                timer = currentTimer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        currentTimer.cancel();
                        isPlay = false;
                        postInvalidate();
                        // The task runs on the Timer's thread, where postInvalidate is allowed.
                        // The callback is passed to ThreadTools.runOnUiThread instead of being
                        // called directly on that thread.
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onStop();
                                }
                            }
                        });

                    }
                }, stopTime);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }

    public void setCallback(AnimateCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives onStop after a run's animations end and the stopTime delay has passed.
     */
    public interface AnimateCallback {
        void onStop();
    }
}
