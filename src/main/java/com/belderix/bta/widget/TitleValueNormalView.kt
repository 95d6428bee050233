/*
 * A compound row view that shows a title and a value, with an optional right arrow and divider
 * line. Initial texts and visibility are read once from XML attributes in init. Missing strings
 * become empty, and both toggles default to shown. Clicks on the inflated root call whichever
 * listener was set most recently.
 */
package com.belderix.bta.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.belderix.bta.component.R

class TitleValueNormalView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var tvTitle: TextView
    private lateinit var vLine: View
    private lateinit var tvValue: TextView
    private lateinit var ivArrow: AppCompatImageView
    private var operateListener: (() -> Unit)? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleValueNormalView)
        val title = ta.getString(R.styleable.TitleValueNormalView_tvNvTitle) ?: ""
        val value = ta.getString(R.styleable.TitleValueNormalView_tvNvValue) ?: ""
        val showArrow = ta.getBoolean(R.styleable.TitleValueNormalView_tvNvShowArrow, true)
        val showLine = ta.getBoolean(R.styleable.TitleValueNormalView_tvNvShowLine, true)
        // The array is recycled here, so every attribute must be read above this line.
        ta.recycle()

        // The lookups below rely on this inflation, and the lateinit fields are assigned only
        // through them.
        val root = inflate(context, R.layout.item_title_value_info, this)
        tvTitle = root.findViewById(R.id.tv_title_value_key)
        vLine = root.findViewById(R.id.v_line_1)
        tvValue = root.findViewById(R.id.tv_title_value_value)
        ivArrow = root.findViewById(R.id.iv_arrow_right)

        tvTitle.text = title
        tvValue.text = value

        ivArrow.visibility = if (showArrow) {
            VISIBLE
        } else {
            GONE
        }

        vLine.visibility = if (showLine) {
            VISIBLE
        } else {
            GONE
        }

        // The listener is read at click time, so setting it later takes effect and a null listener
        // makes clicks do nothing.
        root.setOnClickListener {
            operateListener?.invoke()
        }
    }

    /**
     * Returns whatever is currently displayed, either the XML value or the last setTvValue
     * argument.
     */
    fun getTvValue(): String = tvValue.text.toString()

    fun setOperateListener(operateListener: (() -> Unit)?) {
        this.operateListener = operateListener
    }

    fun setTvTitle(title: String) {
        tvTitle.text = title
    }

    fun setTvValue(value: String) {
        tvValue.text = value
    }
}
