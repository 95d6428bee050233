/*
 * Single-method callback that ComboParams uses to report a boolean outcome.
 */
package com.belderix.bta.page.deviceadd.qrcode.combo

interface BindWifiListener {
    fun callback(isSuccess: Boolean)
}
