/*
 * Fits a string on one line of a TextView. It copies the view's paint and lowers the text size one
 * pixel at a time until the measured text fits the width, then applies that size to the view.
 */
package com.belderix.bta.module.utils

import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView

class TextViewUtil {
    companion object {
        fun adjustTvTextSize(tv: TextView, maxWidth: Int, text: String?): Float {
            // Ten extra pixels are reserved beyond the padding; for example, maxWidth 200 with 8px
            // padding on each side leaves 174.
            val width = maxWidth - tv.paddingLeft - tv.paddingRight - 10
            // When there is no room or no text, the current size is returned and the view is left
            // unchanged.
            if (width <= 0) {
                return tv.paint.textSize
            }
            if (TextUtils.isEmpty(text)) {
                return tv.paint.textSize
            }
            // Shrink the text size step by step until the text fits the available width
            val tpFind = TextPaint(tv.paint)
            var textSize = tpFind.textSize
            while (tpFind.measureText(text) > width) {
                tpFind.textSize = --textSize;
            }
            // Pixel units match Paint.textSize, so no density scaling is applied.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            return textSize
        }
    }
}
