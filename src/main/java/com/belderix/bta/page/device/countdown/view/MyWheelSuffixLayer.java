/*
 * Draws a suffix label to the right of a wheel picker's selected text and shortens it with an
 * ellipsis when it does not fit. The constructor measures the full suffix with its own paint. The
 * first onDraw measures the widest item, works out the space left, picks the fitted suffix, and
 * caches all three. Later draws reuse those cached values, so changes to the wheel's data or size
 * after the first draw are not picked up. Drawing uses the wheel's own paint, set to the suffix
 * size and color.
 */
package com.belderix.bta.page.device.countdown.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.aliyun.iot.link.ui.component.wheelview.DimensionUtil;
import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelLayer;
import com.belderix.bta.ILog;

public class MyWheelSuffixLayer implements WheelLayer {
    public static final String TAG = "MyWheelSuffixLayer"; //wheel suffix

    /**
     * 文本左右的padding
     */
    private float mTextPadding;

    /**
     * 文本内容里最长字符串的宽度
     */
    private float mTextContentMaxWidth;

    /**
     * 要显示的文本
     */
    private String mSuffix;

    /**
     * 文本大小
     */
    private float mTextSize;

    /**
     * 绘制的文本颜色
     */
    private int mTextColor;

    /**
     * 最长列表内容的文本
     */
    private String mMaxLengthContent;

    /**
     * 后缀最大宽度限制
     */
    private int suffixMaxWidth = 0;

    /**
     * Null means the fitted suffix has not been chosen yet. It is set once, on the first draw.
     */
    private String fitSizeSuffix = null;
    /**
     * This is the full suffix width, measured once with suffixPaint. It is compared against the
     * space left on the first draw.
     */
    private int suffixTextWidth;

    private ILopWheelView mWheelView;
    /**
     * This paint is only used for measuring the suffix and its shortened forms. Drawing uses the
     * wheel's paint.
     */
    private Paint suffixPaint;

    /**
     * 构造器
     * @param suffix         要绘制的文本
     * @param textSize      文本大小
     * @param textColor     文本颜色
     * @param textPadding 左右两边的padding大小
     * @param maxLengthText 数据集合里最长的文本
     */
    MyWheelSuffixLayer(String suffix, float textSize,
            int textColor, int textPadding, String maxLengthText) {
        mSuffix = suffix;
        // Padding and text size are given in dp and converted to pixels here.
        mTextPadding = DimensionUtil.dip2px(textPadding);
        mTextSize = DimensionUtil.dip2px(textSize);
        mTextColor = textColor;
        mMaxLengthContent = maxLengthText;

        suffixPaint = new Paint();
        suffixPaint.setTextSize(mTextSize);
        suffixPaint.setColor(mTextColor);
        Rect mRect = new Rect();
        suffixPaint.getTextBounds(suffix, 0, suffix.length(), mRect);
        suffixTextWidth = mRect.width();
        ILog.d(TAG, "suffixTextWidth: " + suffixTextWidth);
    }


    @Override
    public void onDraw(ILopWheelView wheelView, Canvas canvas, Rect rect) {
        // An empty or null suffix draws nothing and leaves all cached sizes unset.
        if (TextUtils.isEmpty(mSuffix)) {
            return;
        }

        if (mWheelView == null) { // 记录下mWheelView对象
            mWheelView = wheelView;
        }

        Paint mPaint = wheelView.getPaint();
        // Zero means the width has not been measured yet. If every item measures zero, it is
        // measured again on each draw.
        if (mTextContentMaxWidth == 0) {
            // Items are measured at the selected text size because the suffix sits beside the
            // selected row.
            mPaint.setTextSize(wheelView.getSelectedItemTextSize());
            if (mMaxLengthContent != null) {
                mTextContentMaxWidth = Math.max(mTextContentMaxWidth,
                        mPaint.measureText(mMaxLengthContent));
            } else {
                // 未指定时取数据中最长的文本宽度
                for (Object datum : wheelView.getData()) {
                    String content = wheelView.getItemDisplayText(datum);
                    mTextContentMaxWidth = Math.max(mTextContentMaxWidth, mPaint.measureText(content));
                }
            }
            ILog.d(TAG, "mTextContentMaxWidth: " + mTextContentMaxWidth);
        }

        // The wheel's shared paint is switched to the suffix size and color, and it is not
        // restored afterwards.
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);

        if (this.suffixMaxWidth == 0) {
            // The space is half the width left beside the centered content, minus the padding. For
            // example, (300 - 100) / 2 - 10 = 90. A result of zero is computed again on the next
            // draw.
            this.suffixMaxWidth =  (int) ((rect.width() - mTextContentMaxWidth) / 2 - mTextPadding);
            ILog.d(TAG, "suffixMaxWidth: " + suffixMaxWidth);
        }

        if (this.fitSizeSuffix == null) {
            if (suffixMaxWidth < suffixTextWidth) {
                this.fitSizeSuffix = getFitSizedText(suffixMaxWidth);
            } else {
                this.fitSizeSuffix = mSuffix;
            }
        }

        float centerY = rect.centerY();
        // 解决居中的关键，centerY - (fontMetrics.ascent + fontMetrics
        // .descent) / 2 为Y轴中间位置
        float baseY = centerY
                + Math.abs((mPaint.getFontMetrics().ascent + mPaint.getFontMetrics().descent) / 2);
        // The x position is just past the right edge of the centered content plus the padding. For
        // example, 150 + 100 / 2 + 10 = 210.
        float x = rect.centerX() + mTextContentMaxWidth / 2 + mTextPadding;

        canvas.drawText(this.fitSizeSuffix, x, baseY, mPaint);
    }

    private String getFitSizedText(int availableWidth) {
        // 计算文字现在的宽度
       try {
           // Each pass drops one more trailing character and adds "…", then measures the result
           // with suffixPaint. The first candidate that fits is returned. For example, "minutes"
           // is tried as "minute…", then "minut…", and so on. Once only one character would
           // remain, that character plus "…" is returned even if it is still too wide.
           int subCount = 1;
           for (int i = 0; i < mSuffix.length(); i++) {
               int end = mSuffix.length() - subCount;
               end = Math.max(1, end);
               if (end == 1) {
                   return mSuffix.substring(0, 1) + "…";
               }

               String subStr = mSuffix.substring(0, end) + "…";
               Rect rect1 = new Rect();
               suffixPaint.getTextBounds(subStr, 0, subStr.length(), rect1);
               ILog.d(TAG, "getFitSizedText " + subStr + ", width: " + rect1.width());
               if (rect1.width() <= availableWidth) {
                   return subStr;
               }
               subCount++;
           }
       }catch (Exception ignored) {

       }
       // Any suffix with at least one character returns inside the loop, so this line is reached
       // only when shortening or measuring throws.
       return mSuffix;
    }

}
