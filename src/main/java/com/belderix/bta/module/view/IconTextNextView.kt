/*
 * Builds a row that shows an icon and a description. It reads the mDescribe and mIcon XML
 * attributes, inflates a layout, fills in its image and text, and adds that layout as a child of
 * this RelativeLayout.
 */
package com.belderix.bta.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belderix.bta.page.device.add.R

class IconTextNextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val mIv: ImageView
    private val mDescribe: TextView

    init {
        val ta =
            context.obtainStyledAttributes(attrs, R.styleable.IconTextNextView, defStyleAttr, 0);
        val title = ta.getString(R.styleable.IconTextNextView_mDescribe)
        val icon = ta.getResourceId(R.styleable.IconTextNextView_mIcon, 0)
        // Both values are read out before recycling, since the TypedArray must not be used after
        // recycle.
        ta.recycle();

        // With a null parent, the inflated root's XML layout params are dropped, and addView
        // assigns default ones.
        val view = View.inflate(context, R.layout.deviceadd_widget_permision_hint, null)
//        inflate默认先不add，或返回view
        mIv = view.findViewById(R.id.ivIcon)
        mDescribe = view.findViewById(R.id.tvDescribe)
        if (title != null) {
            mDescribe.setText(title)
        }
        // Zero means no icon attribute was set, so the layout's own image stays.
        if (icon != 0) {
            mIv.setImageResource(icon)
        }
        addView(view)
    }
}
