/*
 * The tab's view comes from PlaceholderTabFragment.createPage, given the inflater and the
 * main_tab_recipes string resolved from the inflater's context.
 */
package com.belderix.bta.page.home.cooking.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belderix.bta.R

/**
 * The "menu" (recipes) tab of the home page.
 */
class MainMenuFragment : PlaceholderTabFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createPage(inflater, inflater.context.getString(R.string.main_tab_recipes))
}
