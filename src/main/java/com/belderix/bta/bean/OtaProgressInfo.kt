package com.belderix.bta.bean

/**
 * Firmware upgrade progress of a device (/living/ota/progress/get). upgradeStatus: 0 waiting,
 * 1 upgrading, 2 error, 3 failed, 4 done.
 */
data class OtaProgressInfo(
    val iotId: String? = null,
    val step: Int = 0,
    val desc: String? = null,
    val upgradeStatus: Int = 0
) {
    fun isUpgrading(): Boolean = upgradeStatus == 1
}
