/*
 * Puts the panel URL into the caller's bundle and opens the plugin route. debug() uses the URL it
 * is given and normal() uses the page held in mainPage, each with params appended.
 */
package com.belderix.bta.page.home.cooking.fragment.vm

import android.app.Activity
import android.os.Bundle
import com.belderix.bta.page.device.home.H5DebugCallback
import com.belderix.bta.utils.PluginUnitUtils
import kotlin.jvm.internal.Ref

/**
 * 单tab 面板H5调试回调
 */
internal class EntrePannelCallback(private val bundle: Bundle, private val params: String, private val context: Activity, private val routerPath: String, private val mainPage: Ref.ObjectRef<String?>) : H5DebugCallback {
    override fun debug(url: String) {
        bundle.putString("panel_url", url + params)
        PluginUnitUtils.OpenPluginUnit(context, routerPath, bundle)
    }

    /**
     * Reads mainPage.element when called, so the holder's latest value is used rather than the
     * value at construction.
     */
    override fun normal() {
        bundle.putString("panel_url", mainPage.element + params)
        PluginUnitUtils.OpenPluginUnit(context, routerPath, bundle)
    }
}
