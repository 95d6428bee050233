/*
 * Runs the AddDeviceBiz add-device flow for a gateway and turns each IAddDeviceListener callback
 * into a LinkConstants code posted to the shared gatewayLinkState LiveData. linkGatewayInternal is
 * the only entry point. The listener also stores the latest error code, device info and provision
 * status in companion fields. Each field is written before its matching code is posted, so an
 * observer reacting to that code can read it. Because this state lives in the companion object,
 * every instance shares it and it outlives each link.
 */
package com.belderix.bta.page.deviceadd.qrcode.link

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus
import com.aliyun.alink.business.devicecenter.base.DCErrorCode
import com.ixlaren.lib_link_internal.IGatewayLink
import com.belderix.bta.ILog
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PRE_CHECK
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PRE_CHECK_ERROR
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISIONING
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISION_PREPARE_TYPE_HOT_SPOT
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISION_PREPARE_TYPE_INPUT_WIFI_INFO
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISION_RESULT_FAILURE
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISION_RESULT_SUCCESS
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISION_STATUS_DEVICE_SUPPORT_SERVICE
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISION_STATUS_PAP_PROVISION_RECOVER_WIFI_FAILED
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISION_STATUS_PROVISION_APP_TOKEN
import com.belderix.bta.page.deviceadd.qrcode.link.LinkConstants.ON_PROVISION_STATUS_QR_PROVISION_READY
import belderix.sdk.ilop.belderix_component.utils.CommonUtil

class GatewayLinkByILop:IGatewayLink {
    override fun linkGatewayInternal(context: Context) {
        startAddDeviceByWifi(context)
    }

    private fun startAddDeviceByWifi(context: Context) {
        AddDeviceBiz.getInstance().startAddDevice(context, object : IAddDeviceListener {
            // On failure, two codes are posted back to back. LiveData.postValue delivers only the
            // latest value still pending for the main thread, so observers may see
            // ON_PRE_CHECK_ERROR without the ON_PRE_CHECK before it.
            override fun onPreCheck(success: Boolean, dcErrorCode: DCErrorCode?) {
                gatewayLinkState.postValue(ON_PRE_CHECK)
                CommonUtil.printLog(TAG, "onPreCheck. success:$success dcErrorCode:$dcErrorCode")
                // The error code is stored before ON_PRE_CHECK_ERROR is posted. A failure that
                // arrives without a code posts no error state at all.
                if (!success && dcErrorCode != null) {
                    errorCodeMsgFrom(dcErrorCode)
                    gatewayLinkState.postValue(ON_PRE_CHECK_ERROR)
                }
            }

            override fun onProvisionPrepare(prepareType: Int) {
                CommonUtil.printLog(TAG, "onProvisionPrepare. prepareType:$prepareType")
                // The prepare type is reposted unchanged because the two constants equal the
                // compared values; any other type posts nothing.
                if (prepareType == ON_PROVISION_PREPARE_TYPE_INPUT_WIFI_INFO) {
                    gatewayLinkState.postValue(ON_PROVISION_PREPARE_TYPE_INPUT_WIFI_INFO)
                } else if (prepareType == ON_PROVISION_PREPARE_TYPE_HOT_SPOT) {
                    gatewayLinkState.postValue(ON_PROVISION_PREPARE_TYPE_HOT_SPOT)
                }
            }

            override fun onProvisioning() {
                Log.d(TAG,"onProvisioning.")
                gatewayLinkState.postValue(ON_PROVISIONING)
            }

            override fun onProvisionStatus(provisionStatus: ProvisionStatus) {
                CommonUtil.printLog(TAG, "onProvisionStatus. provisionStatus:$provisionStatus")
                gatewayProvisionStatus = provisionStatus
                // The first status is matched by its code() and the others by equality. Any status
                // outside these four is stored in gatewayProvisionStatus but posts no code.
                if (provisionStatus.code() == ProvisionStatus.PAP_PROVISION_RECOVER_WIFI_FAILED.code()) {
                    gatewayLinkState.postValue(ON_PROVISION_STATUS_PAP_PROVISION_RECOVER_WIFI_FAILED)
                } else if (ProvisionStatus.QR_PROVISION_READY == provisionStatus) {
                    gatewayLinkState.postValue(ON_PROVISION_STATUS_QR_PROVISION_READY)
                } else if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == provisionStatus) {
                    gatewayLinkState.postValue(ON_PROVISION_STATUS_DEVICE_SUPPORT_SERVICE)
                } else if (ProvisionStatus.PROVISION_APP_TOKEN == provisionStatus) {
                    gatewayLinkState.postValue(ON_PROVISION_STATUS_PROVISION_APP_TOKEN)
                }
            }

            override fun onProvisionedResult(
                isSuccess: Boolean,
                deviceInfo: DeviceInfo,
                dcErrorCode: DCErrorCode?
            ) {
                // Device info is stored even on failure, and always before the result code is
                // posted.
                gatewayDeviceInfo = deviceInfo
                val log =
                    "onProvisionedResult. isSuccess:" + isSuccess + ",mac:" + deviceInfo.mac + " ,deviceInfo:" + deviceInfo + " dcErrorCode:" + dcErrorCode
                ILog.d(TAG, log)
                CommonUtil.printLog(TAG, log)
                // A failure with a null error code still posts ON_PROVISION_RESULT_FAILURE but
                // leaves gatewayLinkDCError as it was, which may be an earlier link's code.
                if (!isSuccess && dcErrorCode != null) {
                    errorCodeMsgFrom(dcErrorCode)
                }
                gatewayLinkState.postValue(if (isSuccess) ON_PROVISION_RESULT_SUCCESS else ON_PROVISION_RESULT_FAILURE)
            }
        })
    }
    /**
     * Records the code in gatewayLinkDCError for observers of the failure states to read; nothing
     * in this class ever clears it.
     */
    private fun errorCodeMsgFrom(dcErrorCode: DCErrorCode) {
        gatewayLinkDCError = dcErrorCode
    }
    companion object{
        /**
         * postValue can be called from any callback thread, and observers receive the values on
         * the main thread. Each link starts from no state: its observer puts a new one here first.
         */
        var gatewayLinkState = MutableLiveData<Int>()
        /**
         * These hold the last values written by the listener. They are only overwritten, never
         * cleared, so they can carry values over from an earlier link.
         */
        var gatewayLinkDCError: DCErrorCode? =null
        var gatewayDeviceInfo: DeviceInfo? = null
        var gatewayProvisionStatus:ProvisionStatus? = null
    }
    private val TAG = "GatewayLinkByILop"
}
