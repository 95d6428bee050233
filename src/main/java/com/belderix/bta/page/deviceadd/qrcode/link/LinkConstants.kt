/*
 * Integer state codes that GatewayLinkByILop posts for each provisioning callback. The listener
 * states use 0x8001 to 0x8009. The two prepare types keep the raw values 1 and 2, which
 * onProvisionPrepare compares against and posts unchanged.
 */
package com.belderix.bta.page.deviceadd.qrcode.link

object LinkConstants {

    //配网onPreCheck、onProvisioning接口回调
    const val ON_PRE_CHECK = 0x8001
    const val ON_PRE_CHECK_ERROR = 0x8002
    const val ON_PROVISIONING = 0x8003
    //配网onProvisionPrepare接口回调
    const val ON_PROVISION_PREPARE_TYPE_INPUT_WIFI_INFO = 1
    const val ON_PROVISION_PREPARE_TYPE_HOT_SPOT = 2
    //配网onProvisionStatus接口ProvisionStatus回调
    const val ON_PROVISION_STATUS_PAP_PROVISION_RECOVER_WIFI_FAILED = 0x8004
    const val ON_PROVISION_STATUS_QR_PROVISION_READY = 0x8005
    const val ON_PROVISION_STATUS_DEVICE_SUPPORT_SERVICE = 0x8006
    const val ON_PROVISION_STATUS_PROVISION_APP_TOKEN = 0x8007

    //配网onProvisionedResult回调
    const val ON_PROVISION_RESULT_SUCCESS = 0x8008
    const val ON_PROVISION_RESULT_FAILURE = 0x8009

}
