/*
 * Draws a square, circular run button that moves through four drawing states: an idle ring with a
 * play icon, a spinning gradient ring while a scene runs, a tick revealed left to right, and a
 * closing fade. execute() starts the endless spin and records its start time.
 * sceneExecutionSuccess() and stop() both wait, through a Timer if needed, until at least one full
 * turn has passed. Success plays the tick, holds it on a Timer, then runs endAnimation(). When the
 * fade ends it calls stopImp(), which resets all state and notifies the callback. Timer tasks run
 * off the UI thread, so they hand their work back through ThreadTools.runOnUiThread.
 */
package com.belderix.bta.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.blankj.utilcode.util.ToastUtils;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.component.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 场景执行方法按钮
 */

public class SceneExecutionView extends View {
    /**
     * ObjectAnimator resolves this property name to setRotate(float), so renaming either side
     * breaks the spin animation.
     */
    private static final String ROTATE_ATTRIBUTES  = "rotate";//旋转图片的属性名称
    /**
     * ObjectAnimator resolves this property name to setCheckProgress(float), which drives the tick
     * reveal.
     */
    private static final String CHECK_PROPERTY  = "checkProgress";//对勾进度的属性名称

    /**
     * Tinted tick image drawn in the CHECK state. onDraw rebuilds it if it is null, and detach
     * recycles it.
     */
    protected Bitmap mBitmap;//图片
    /**
     * Play icon for the idle and STOP states. It is decoded only when playType is 1.
     */
    private Bitmap playBitmap;
    private Paint sweepGradientPaint;
    private Paint circleBgPaint;
    private Paint stillRoundPaint;
    private Paint bitmapPaint;
    /**
     * Current spin angle in degrees, from 0 to 360, written by the spin animator through
     * setRotate.
     */
    private float rotate = 0.f;//旋转角度
    /**
     * Tick reveal fraction. The check animator runs it from 0.1 to 1, and onDraw uses it for both
     * alpha and clip width.
     */
    private float checkProgress = 0.f;//校验进度
    /**
     * Type 1 shows the ring and play icon at rest and fades back in at the end. Type 2 shows only
     * the background disc in STOP and fades out instead.
     */
    private int playType = 1;//显示类型
    /**
     * Fill for the background disc. XML inflation defaults it to white, while construction without
     * attributes leaves it transparent.
     */
    private int circleBgColor = Color.TRANSPARENT;//背景颜色
    /**
     * Wall-clock milliseconds when execute() started the spin, or -1 when no spin is being timed.
     * Success and stop compare against it to enforce one full turn.
     */
    private long starCircleTime = -1;//开始转圈时间
    /**
     * Length of one full turn in milliseconds, which is also the minimum spin time before success
     * or stop may proceed.
     */
    private long doCircleTime = 1000;//执行转圈时间
    private long checkTime = 400;//执行对勾时间
    /**
     * How long the finished tick stays before endAnimation() runs.
     */
    private long stopTime = 500;//停留时间
    /**
     * Duration of the closing alpha animation.
     */
    private long endTime = 800;//消失时间

    private ObjectAnimator progressAnimation;
    private ObjectAnimator checkAnimator;

    //过渡圆，执行结束的绘制，消失动画等
    private ObjectAnimator endAnimator;

    private RectF oval;

    // 转圈的颜色渐变
    private SweepGradient sweepGradient;

    /**
     * Hold timer started after the tick finishes. Its task compares it by identity, so it never
     * clears a newer timer.
     */
    private Timer timer;
    /**
     * Pending delayed stop. While it is set, sceneExecutionSuccess() returns at once and stop()
     * schedules nothing new.
     */
    private Timer stopTimer;
    /**
     * Pending delayed success. While it is non-null, a second success call cannot schedule again.
     */
    private Timer executionSuccessTimer;

    /**
     * True from execute() until stopImp(), so repeated execute() calls are ignored.
     */
    private boolean isRuning = false;

    private int  roundColor = 0xffcccccc;           //  圆的颜色，默认为灰色

    /**
     * Stroke width of the spinning ring. onDraw insets the ring radius by half this width so the
     * stroke stays inside the view.
     */
    private float  roundWidth = 1;   //  外圆的宽度
    /**
     * Stroke width of the idle ring, inset the same way.
     */
    private float  stillRoundWidth = 1;
    /**
     * 静止状态，显示播放图标
     */
    private static final int STROKE = 0;
    /**
     * 转圈状态
     */
    private static final int ROTATE = 1;
    /**
     * 显示对勾状态
     */
    private static final int CHECK = 2;
    /**
     * 结束淡出状态
     */
    private static final int STOP = 3;

    /**
     * 默认为静止状态
     */
    private int animationStatus = STROKE;


    public SceneExecutionView(Context context) {
        this(context,null);
        initView(context,null);
    }

    public SceneExecutionView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        initView(context,attrs);
    }

    public SceneExecutionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context, attrs);
    }
    /**
     * Reads the optional XML attributes. Missing ones fall back to playType 1, ring width 2dp,
     * idle ring width 1dp, a white background and a grey ring.
     */
    private void initView(Context context,AttributeSet attrs){
        isRuning = false;
        //从xml中传入的属性
        if(attrs != null) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SceneExecutionView);//自定义属性的名称
            playType = mTypedArray.getInt(R.styleable.SceneExecutionView_sceneExecutionViewPlayType,1);//显示类型
            roundWidth = mTypedArray.getDimension(R.styleable.SceneExecutionView_sceneExecutionViewRoundWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));// 进度条宽度
            stillRoundWidth = mTypedArray.getDimension(R.styleable.SceneExecutionView_sceneExecutionViewStillRoundWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));// 静止进度条宽度
            circleBgColor = mTypedArray.getColor(R.styleable.SceneExecutionView_sceneExecutionViewBgColor,Color.WHITE);//背景颜色
            roundColor = mTypedArray.getColor(R.styleable.SceneExecutionView_sceneExecutionViewProgresscColor, 0xffcccccc);// 原圆颜色
            // Returns the TypedArray for reuse, so it must not be read after this line.
            mTypedArray.recycle();

        }
        // Bitmaps are loaded after the attributes because playType decides whether the play icon
        // is decoded, and the paints need the widths and colours read above.
        initBitmap();
        initPanits();
    }

    private void initBitmap(){
        mBitmap = drawableToBitmap();
        if(playType == 1) {
            playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.component_scene_play_ico);
        }
    }

    /**
     * Renders the tinted tick drawable into a bitmap at its intrinsic size so onDraw can scale it
     * into any rectangle. Translucent drawables get ARGB_8888 to keep their alpha, and opaque ones
     * get RGB_565.
     */
    private Bitmap drawableToBitmap() {
        Drawable drawable = tint(R.drawable.ilop_scene_main_circleview_tick);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Bounds must be set before draw(), since a drawable with empty bounds paints nothing.
        drawable.setBounds(0,0,width,height);
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 修改图片颜色
     * @param res
     * @return
     */
    private Drawable tint(int res){
        // Both the colour and the drawable come from the application context, not from this view's
        // context.
        int colorMain = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
        return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), res), colorMain);
    }

    /**
     * Builds four paints: the gradient ring stroke, the filled background disc, the idle ring
     * stroke, and a bitmap paint whose alpha onDraw changes per state.
     */
    private void initPanits(){
        sweepGradientPaint = new Paint();
        sweepGradientPaint.setAntiAlias(true);
        sweepGradientPaint.setStyle(Paint.Style.STROKE);
        // 设置画笔宽度
        sweepGradientPaint.setStrokeWidth(roundWidth);
        sweepGradientPaint.setStrokeCap(Paint.Cap.ROUND);

        circleBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleBgPaint.setColor(circleBgColor);
        circleBgPaint.setAntiAlias(true);
        circleBgPaint.setStyle(Paint.Style.FILL);

        stillRoundPaint = new Paint();
        stillRoundPaint.setColor(roundColor);
        stillRoundPaint.setStyle(Paint.Style.STROKE);
        stillRoundPaint.setStrokeWidth(stillRoundWidth);
        stillRoundPaint.setAntiAlias(true);
        stillRoundPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画最外层的大圆环
        int center =  getMeasuredWidth()/2; //获取圆心的x坐标
        // The radius is inset by half the stroke so the ring's outer edge meets the view edge. For
        // example, width 96 with a 1px stroke gives centre 48 and radius 47.5.
        final float radius = center - stillRoundWidth/2; //圆环的半径 使线条在圆圈最大
        float smallradius = center - roundWidth/2; //进度圆环的半径
        if(animationStatus == STROKE) {
            if (playType == 1) {
                canvas.drawCircle(center, center, radius, stillRoundPaint); //画出圆圈
                bitmapPaint.setAlpha(255);
                // The play icon is a centred square 0.6 times the radius wide. At centre 48 it
                // spans 33.6 to 62.4 on both axes.
                float isize = center * 0.6f;
                float ileft = center - isize / 2;
                float itop = ileft;
                float iright = center + isize / 2;
                float ibottom = iright;
                RectF playDst = new RectF(ileft, itop, iright, ibottom);
                // Reloads the icon when detach has recycled it and the view is drawn again.
                if(playBitmap == null || playBitmap.isRecycled()){
                    initBitmap();
                }
                canvas.drawBitmap(playBitmap, null, playDst, bitmapPaint);
            }
        }else if(animationStatus == ROTATE){
            //画背景圆
            canvas.drawCircle(center, center, smallradius, circleBgPaint);
            // 用于定义的圆弧的形状和大小的界限
            if(oval == null) {
                oval = new RectF();//RectF对象，这里实例话一次就可以了。
                // The bounds come from the size at the first ROTATE draw and are reused after
                // that.
                oval.set(center - smallradius, center - smallradius, center + smallradius, center + smallradius);
            }
            // Rotating by rotate minus 90 moves the gradient's start from 3 o'clock to 12 o'clock,
            // then turns it by the animated angle.
            canvas.rotate(rotate-90,center,center);
            if(sweepGradient==null){
                // 颜色渐变，转圈从深色到浅色变化
                sweepGradient = new SweepGradient(center, center, ContextCompat.getColor(getContext(), R.color.theme_main_color), ContextCompat.getColor(getContext(), R.color.theme_main_light_color));
                // The shader is built once, using the centre from the first ROTATE draw.
                sweepGradientPaint.setShader(sweepGradient);
            }
            //画圆圈，进度条背景
            canvas.drawArc(oval, 0, 360, false, sweepGradientPaint);
            canvas.save();
            canvas.restore();
        }else if(animationStatus == CHECK){
            canvas.drawCircle(center, center, smallradius,circleBgPaint);
            // Alpha and revealed width both follow checkProgress. At 0.5 the tick is half opaque
            // and only its left half shows.
            bitmapPaint.setAlpha((int) (checkProgress*255));
            // The tick box is 1.33 times the radius wide. At centre 48 it spans about 16.1 to
            // 79.9.
            float isize = center * 1.33f;
            float ileft = center - isize / 2;
            float itop = ileft;
            float iright = center + isize / 2;
            float ibottom = iright;
            RectF checkDst = new RectF(ileft, itop, iright, ibottom);
            float twidth = (iright - ileft)*checkProgress;
            // The clip grows from the left edge, so the tick appears to be drawn left to right.
            canvas.clipRect(ileft, itop, ileft+twidth,ibottom);
            // Turns on antialiasing and bitmap filtering for the scaled tick.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if(mBitmap == null){
                initBitmap();
            }
            canvas.drawBitmap(mBitmap, null, checkDst, bitmapPaint);
        }else if(animationStatus == STOP){
            // Type 1 returns to the idle look while alpha rises from 0. Type 2 shows only the
            // background disc as the view fades out.
            if(playType == 1){
                canvas.drawCircle(center, center, radius, stillRoundPaint); //画出圆圈
                bitmapPaint.setAlpha(255);
                float isize = center * 0.6f;
                float ileft = center - isize / 2;
                float itop = ileft;
                float iright = center + isize / 2;
                float ibottom = iright;
                RectF playDst = new RectF(ileft, itop, iright, ibottom);
                if(playBitmap == null){
                    initBitmap();
                }
                canvas.drawBitmap(playBitmap, null, playDst, bitmapPaint);
            }else if(playType == 2){
                canvas.drawCircle(center, center, smallradius,circleBgPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes are measured the same way and the smaller side is used for both. For example,
        // 120 by 80 becomes 80 by 80.
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        int fixedLength = Math.min(width, height);
        setMeasuredDimension(fixedLength, fixedLength);
    }

    private int measure(int measureSpec){
        int mode = MeasureSpec.getMode(measureSpec);
        int resultSize = MeasureSpec.getSize(measureSpec);
        // With no size limit the view asks for 48dp. EXACTLY and AT_MOST both take the given size
        // unchanged.
        if(mode == MeasureSpec.UNSPECIFIED){
            resultSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        }
        return resultSize;
    }


   //-------------------外部方法-------------------
    /**
     * 开始执行
     */
    public void execute(){
        // Ignores the call while a run is in progress. Only stopImp() or setRuning() clears the
        // flag.
        if(isRuning){
            return;
        }

        isRuning = true;
        if(progressAnimation != null && progressAnimation.isRunning()){
            progressAnimation.cancel();
            rotate = 0f;
        }
        if(timer != null){
            timer.cancel();
        }
        if(executionSuccessTimer != null){
            executionSuccessTimer.cancel();
            executionSuccessTimer=null;
        }
        if(timer != null){
            timer.cancel();
        }
        // Cancels any tick, spin or fade left over from an earlier run before the new spin begins.
        stopAllAnimation();
        // Animates rotate from 0 to 360 once every doCircleTime. It repeats with a linear
        // interpolator, giving a steady spin until cancelled.
        progressAnimation = ObjectAnimator.ofFloat(SceneExecutionView.this, ROTATE_ATTRIBUTES, 0f, 360f);
        progressAnimation.setDuration(doCircleTime);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setRepeatCount(ValueAnimator.INFINITE);
        // The state is set before start() so the first frame redrawn by setRotate uses the spin
        // layout.
        animationStatus = ROTATE;
        progressAnimation.start();
        // Start time is recorded after start(); success and stop measure the elapsed spin from
        // here.
        starCircleTime = new Date().getTime();
    }

    /**
     * Switches from spin to tick: it cancels the spin and marks it untimed, restarts any running
     * tick, and animates checkProgress from 0.1 to 1 over checkTime.
     */
    private void executeSuccessAnimation(){
        if(progressAnimation != null && progressAnimation.isRunning()){
            progressAnimation.cancel();
            starCircleTime = -1;
        }

        if(checkAnimator != null && checkAnimator.isRunning()){
            checkAnimator.cancel();
            checkProgress = 0;
        }

        checkAnimator = ObjectAnimator.ofFloat(SceneExecutionView.this, CHECK_PROPERTY, 0.1f, 1f);
        checkAnimator.setDuration(checkTime);
        animationStatus = CHECK;
        checkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts the hold before the fade. The Timer runs its task on its own background
                // thread.
                final Timer tickTimer = new Timer();
                timer = tickTimer;
                tickTimer.schedule(new TimerTask() {
                    public void run() {
                        // Cancelling inside the task ends the timer's thread after this single
                        // run.
                        tickTimer.cancel();
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the field only if it still refers to this timer, so a
                                // timer created later is kept.
                                if(timer == tickTimer){
                                    timer = null;
                                }
                                endAnimation();
                            }
                        });
                        // postInvalidate may be called from this timer thread.
                        postInvalidate();
                    }
                }, stopTime); // 停留的时间（毫秒）

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        checkAnimator.start();
    }

    /**
     * Cancels whichever of the three animators are running. Only the fade animator reference is
     * also dropped.
     */
    private void stopAllAnimation(){
        if(checkAnimator != null && checkAnimator.isRunning()){
            checkAnimator.cancel();
        }
        if(progressAnimation != null && progressAnimation.isRunning()){
            progressAnimation.cancel();
        }
        if(endAnimator != null && endAnimator.isRunning()){
            endAnimator.cancel();
            endAnimator = null;
        }
    }

    /**
     * 执行完毕
     */
    public void sceneExecutionSuccess(){
        // Does nothing when no spin was started through execute(), or when a delayed stop is
        // already pending.
        if(progressAnimation == null || stopTimer != null){
            return;
        }
        //动画开始时间与当前时间相比，结果大于执行时间（1s），执行成功动画
        if(starCircleTime != -1 && new Date().getTime() - starCircleTime >= doCircleTime  && executionSuccessTimer == null){
            executeSuccessAnimation();
        }else if(starCircleTime != -1 && executionSuccessTimer == null){ //动画开始时间与当前时间相比，结果小于执行时间（1s），等待再执行成功动画
            // Remaining wait to finish the first turn. A spin started 300ms ago gives a 700ms
            // wait.
            long a  = doCircleTime - (new Date().getTime() - starCircleTime);
            final Timer successTimer = new Timer();
            executionSuccessTimer = successTimer;
            successTimer.schedule(new TimerTask() {
                public void run() {
                    successTimer.cancel();
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the tick starts so later success calls are not
                            // blocked.
                            executionSuccessTimer = null;
                            executeSuccessAnimation();
                            // Only this delayed path shows the success toast.
                            ToastUtils.showShort(getResources().getString(R.string.excute_success));
                        }
                    });
                }
            }, a);
        }
    }

    /**
     *  步骤3：消失，淡出动画
     */
    private void endAnimation(){
        // Drops the spin animator, so later stop() and sceneExecutionSuccess() calls return early.
        if(progressAnimation != null && progressAnimation.isRunning()){
            progressAnimation.cancel();
            progressAnimation = null;
        }

        if(checkAnimator != null && checkAnimator.isRunning()){
            checkAnimator.cancel();
            checkProgress = 0;
        }

        if(endAnimator != null){
            endAnimator.cancel();
        }
        // Type 1 fades the idle look in from transparent; other types fade the whole view out.
        if(playType ==1 ){
            endAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f,1f);
        }else{
            endAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f,0f);
        }

        endAnimator.setDuration(endTime);
        // STOP is set before start() so the first alpha frame is drawn in the end layout.
        animationStatus = STOP;
        endAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets everything once the fade completes, reporting exitRoom as false.
                stopImp(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        endAnimator.start();
    }

     /**
     * 延迟一会停止
     */
    public void stop(){
        // There is nothing to stop unless a spin animator exists. endAnimation() and stopImp()
        // both clear it.
        if(progressAnimation == null){
            return;
        }

        // Cancels any pending success or tick hold so neither can show the tick or start a fade
        // after this stop.
        if(executionSuccessTimer != null){
            executionSuccessTimer.cancel();
            executionSuccessTimer = null;
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        if(checkAnimator!= null && checkAnimator.isRunning()){
            checkAnimator.cancel();
            checkAnimator = null;
        }

        // Uses the same one-full-turn rule as success: fade now if the spin has lasted
        // doCircleTime, otherwise wait the rest. A spin started 400ms ago waits 600ms.
        if(starCircleTime != -1 && new Date().getTime() - starCircleTime >= doCircleTime  && stopTimer == null){
            endAnimation();
        }else if(starCircleTime != -1 && stopTimer == null){
            long a  = doCircleTime - (new Date().getTime() - starCircleTime);
            final Timer delayTimer = new Timer();
            stopTimer = delayTimer;
            delayTimer.schedule(new TimerTask() {
                public void run() {
                    delayTimer.cancel();
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopTimer = null;
                            endAnimation();
                        }
                    });
                }
            }, a); // 等待的时间（毫秒）
        }
    }

    /**
     * Resets at once with no fade. exitRoom is passed through to the callback.
     */
    public void stopNow(boolean exitRoom){
        stopImp(exitRoom);
    }
    /**
     * Returns every field to the idle state, cancels all animators and the three timers, restores
     * full alpha, then notifies the callback. It is called by stopNow(), by the end of the fade,
     * and on detach.
     */
    private void stopImp(boolean exitRoom){
        isRuning = false;
        checkProgress = 0.0f;
        rotate = 0.0f;
        starCircleTime = -1;
        stopAllAnimation();

        if(executionSuccessTimer != null){
            executionSuccessTimer.cancel();
            executionSuccessTimer = null;
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(stopTimer != null){
            stopTimer.cancel();
            stopTimer = null;
        }
        // 0 equals STROKE, the idle layout.
        animationStatus = 0;
        // Undoes whatever alpha the fade animation left behind.
        setAlpha(1f);
        progressAnimation = null;
        checkAnimator = null;
        if(callback != null){
            callback.onStop(exitRoom);
        }
    }

    public boolean isRuning(){
        return isRuning;
    }
    //-------------------回调-------------------
    public interface AnimateCallback {
        void onStop(boolean exitRoom);
    }

    /**
     * Receives onStop after each stopImp() reset. It is cleared on detach.
     */
    protected AnimateCallback callback;

    @Override
    protected void onDetachedFromWindow() {
        // Passes true to the callback, and must run before the callback is set to null below.
        stopNow(true);
        checkAnimator = null;
        progressAnimation = null;
        // Recycles both bitmaps. onDraw reloads them if the view is drawn again.
        if (mBitmap!= null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (playBitmap != null && !playBitmap.isRecycled()) {
            playBitmap.recycle();
            playBitmap = null;
        }
        callback = null;
        super.onDetachedFromWindow();
    }

    /**
     * ObjectAnimator calls this setter for the rotate property. postInvalidate works from any
     * thread.
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        postInvalidate();
    }

    /**
     * Setter for the checkProgress property driven by the tick animator.
     */
    public void setCheckProgress(float checkProgress) {
        this.checkProgress = checkProgress;
        postInvalidate();
    }

    /**
     * Lets callers set the running flag directly, which decides whether execute() is accepted.
     */
    public void setRuning(boolean runing) {
        isRuning = runing;
    }

    @Override
    public void setAlpha(float alpha) {
        // Also schedules a redraw on each alpha frame of the fade.
        super.setAlpha(alpha);
        postInvalidate();
    }
    public void setCallback(AnimateCallback callback) {
        this.callback = callback;
    }
}
