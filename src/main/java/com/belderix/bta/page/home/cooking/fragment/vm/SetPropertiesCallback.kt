/*
 * A panel callback that ignores its result, passed where an init outcome needs no handling.
 */
package com.belderix.bta.page.home.cooking.fragment.vm

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback

/**
 * SetProperties 回调
 */
internal object SetPropertiesCallback : IPanelCallback {
    override fun onComplete(isCompleted: Boolean, itm: Any?) {}
}
