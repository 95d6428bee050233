/*
 * Makes a FrameLayout keep width divided by height equal to RATIO whenever one side is given
 * exactly. With an exact width, the height is width / RATIO, e.g. 300 px and RATIO 1.5 give 200
 * px. With only an exact height, the width is height * RATIO; otherwise it measures as a plain
 * FrameLayout. RATIO comes from the ratioFrameLayoutRATIO attribute, default 1, or from setRATIO.
 */
package com.belderix.bta.page.scene.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belderix.bta.scene.R;

/**
 * 按比例调整frameLayout宽高的控件
 */
public class RatioFrameLayout extends FrameLayout {

    /**
     * Width-to-height ratio; it divides the width when the width is exact and multiplies the
     * height when only the height is exact.
     */
    private float RATIO = 1f;

    public RatioFrameLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int styleId = R.styleable.RatioFrameLayout_ratioFrameLayoutRATIO;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
            RATIO = a.getFloat(styleId, 1f);
        }

    }

    public void setRATIO(float RATIO) {
        this.RATIO = RATIO;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children are measured here with the incoming specs, then measured again by
                // super.onMeasure with the adjusted specs, which gives their final sizes.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            }
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Width is checked first, so when both sides are exact the given height is ignored and
        // replaced by width / RATIO.
        if (widthMode == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / RATIO), MeasureSpec.EXACTLY));
        } else if (heightMode == MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (height * RATIO), MeasureSpec.EXACTLY), heightMeasureSpec);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }
}
