/*
 * Draws one filled, anti-aliased circle. Its colour comes from the choiceColorViewColor XML
 * attribute or from setCircleColor. onMeasure makes the view a square on its smaller side and sets
 * the radius to half that side, so the circle touches the shorter edges; onDraw centres it on the
 * measured size.
 */
package com.belderix.bta.page.scene.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belderix.bta.scene.R;

/**
 * 颜色选择器的颜色展示view
 *
 */
public class ChoiceColorView extends View {

    /**
     * Set in onMeasure to half the square side, so onDraw depends on a measure pass having run
     * first.
     */
    private int maxRadius;
    private int bgColor;
    private Paint circlePaint;

    public ChoiceColorView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChoiceColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChoiceColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int styleId = R.styleable.ChoiceColorView_choiceColorViewColor;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChoiceColorView);
            // If the attribute is missing the colour is white; a view built from code without
            // attrs keeps bgColor at 0 until setCircleColor is called.
            bgColor = a.getColor(styleId, Color.WHITE);
            a.recycle();
        }

        initPaints();
    }

    public void setCircleColor(int col) {
        this.bgColor = col;
        // Builds a new Paint instead of recolouring the old one; postInvalidate lets this be
        // called from a non-UI thread.
        initPaints();
        postInvalidate();
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(bgColor);
        circlePaint.setAntiAlias(true);

        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        // For example, 300x200 px specs give a 200x200 view with radius 100.
        width = Math.min(width, height);
        height = width;
        maxRadius = width / 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                maxRadius, circlePaint);
    }

    private int measure(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // With no constraint the view asks for 200 px; AT_MOST and EXACTLY both take the spec size
        // unchanged.
        if (mode == MeasureSpec.UNSPECIFIED) {
            result = 200;
        } else {
            result = size;
        }
        return result;
    }


}
