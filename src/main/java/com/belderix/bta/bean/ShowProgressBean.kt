package com.belderix.bta.bean

/**
 * Event: show (true) or hide (false) the loading dialog while photos upload.
 */
data class ShowProgressBean(val isShow: Boolean)
