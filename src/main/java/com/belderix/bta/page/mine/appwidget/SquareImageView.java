/*
 * Makes an image view square when exactly one side has a fixed size. The square takes that side's
 * size, capped at the ilop_mine_max_size dimension. In any other case the view is measured as a
 * normal image view.
 */
package com.belderix.bta.page.mine.appwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belderix.bta.page.mine.R;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default measuring runs first, so a measured size exists even on paths that replace it
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int maxSize = getResources().getDimensionPixelOffset(R.dimen.ilop_mine_max_size);

        // 只有一边是确定尺寸时，按该边取正方形，且不超过最大尺寸
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // For example, with a fixed width of 800 px and a cap of 600 px the view becomes
            // 600×600. A fixed width of 400 px gives 400×400.
            if (widthSize > maxSize) {
                setMeasuredDimension(maxSize, maxSize);
            } else {
                setMeasuredDimension(widthSize, widthSize);
            }
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            if (heightSize > maxSize) {
                setMeasuredDimension(maxSize, maxSize);
            } else {
                setMeasuredDimension(heightSize, heightSize);
            }
        } else {
            // When both sides are fixed, or neither is, the default measurement is kept and no
            // square is forced.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
