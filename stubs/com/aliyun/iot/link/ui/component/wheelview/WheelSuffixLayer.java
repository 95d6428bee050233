/* Stand-in for the Living SDK UI kit's com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer: a unit drawn right of the selected row's text. */
package com.aliyun.iot.link.ui.component.wheelview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

public class WheelSuffixLayer implements WheelLayer {
    protected String mSuffix;
    protected float mTextSize;
    protected int mTextColor;
    protected float mTextPadding;
    /** Widest item text at the selected size; 0 = not measured yet. */
    protected float mTextContentMaxWidth;

    /** textSize and textPadding are in dp. */
    public WheelSuffixLayer(String suffix, float textSize, int textColor, int textPadding) {
        mSuffix = suffix;
        mTextSize = DimensionUtil.dip2px(textSize);
        mTextColor = textColor;
        mTextPadding = DimensionUtil.dip2px(textPadding);
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    @Override
    public void onDraw(ILopWheelView wheelView, Canvas canvas, Rect rect) {
        if (TextUtils.isEmpty(mSuffix)) {
            return;
        }
        Paint paint = wheelView.getPaint();
        if (mTextContentMaxWidth == 0) {
            paint.setTextSize(wheelView.getSelectedItemTextSize());
            for (Object item : wheelView.getData()) {
                mTextContentMaxWidth = Math.max(mTextContentMaxWidth, paint.measureText(wheelView.getItemDisplayText(item)));
            }
        }
        paint.setTextSize(mTextSize);
        paint.setColor(mTextColor);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseY = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mSuffix, rect.centerX() + mTextContentMaxWidth / 2 + mTextPadding, baseY, paint);
    }
}
