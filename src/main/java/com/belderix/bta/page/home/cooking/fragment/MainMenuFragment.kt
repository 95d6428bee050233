package com.belderix.bta.page.home.cooking.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The "menu" (recipes) tab of the home page.
 */
class MainMenuFragment : PlaceholderTabFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createPage(inflater, "菜谱")
}
