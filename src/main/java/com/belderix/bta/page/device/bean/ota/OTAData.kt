/*
 * Immutable data class grouping one device's identity, credential, firmware-version, network and
 * status fields; activeTime and both gmt fields are Long values, and equality compares every
 * field.
 */
package com.belderix.bta.page.device.bean.ota

data class OTAData(
    val activeTime: Long,
    val deviceKey: String,
    val deviceSecret: String,
    val firmwareVersion: String,
    val gmtCreate: Long,
    val gmtModified: Long,
    val iotId: String,
    val name: String,
    val netAddress: String,
    val productKey: String,
    val rbacTenantId: String,
    val region: String,
    val status: Int,
    val statusLast: Int,
    val thingType: String
)
