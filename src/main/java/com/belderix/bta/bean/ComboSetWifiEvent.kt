/*
 * Reports the Wi-Fi setup outcome: whether it was skipped, whether binding succeeded, and optional
 * extra data.
 */
package com.belderix.bta.bean

data class ComboSetWifiEvent(val isSkip: Boolean,//跳过
                             val bindSuccess: Boolean,
                             val data: HashMap<String, Any>? = null)
