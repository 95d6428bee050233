/*
 * Gives home tabs that have no content a shared page builder. A subclass calls createPage from
 * onCreateView with its title and returns the view it gets back.
 */
package com.belderix.bta.page.home.cooking.fragment

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belderix.bta.BaseFragment
import com.belderix.bta.R
import com.belderix.bta.utils.StatusBarUtil

/**
 * A home tab that has no content of its own yet: its title and a "coming soon" note on the dark
 * page background.
 */
abstract class PlaceholderTabFragment : BaseFragment() {

    /**
     * The page is built in code; the inflater is used only for its context, and the returned view
     * is not attached to any container.
     */
    protected fun createPage(inflater: LayoutInflater, title: String): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.black_1))
        // Top padding of the status bar height keeps the title below the status bar.
        root.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0)
        val tvTitle = TextView(context)
        tvTitle.text = title
        tvTitle.setTextColor(Color.WHITE)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        tvTitle.gravity = Gravity.CENTER
        root.addView(tvTitle, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val tvEmpty = TextView(context)
        tvEmpty.setText(R.string.main_tab_coming_soon)
        tvEmpty.setTextColor(ContextCompat.getColor(context, R.color.base_text_hint))
        tvEmpty.gravity = Gravity.CENTER
        // A height of 0 with weight 1 lets the note fill all the height left under the title, so
        // its centered text sits in the middle of the rest of the page.
        root.addView(tvEmpty, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }
}
