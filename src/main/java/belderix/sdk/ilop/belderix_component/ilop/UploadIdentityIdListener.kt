/*
 * Listens for IoT credential refresh results and keeps the identity id in the wrapped response in
 * step with the refreshed credential. On success it logs the new credential, compares the stored
 * identityid with the credential's identity, and only when they differ writes the new value into
 * the MXAuth object and passes that object to MXIlopHelper.putIdentityId. A failed refresh is only
 * logged with its error code.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.text.TextUtils
import android.util.Log

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

class UploadIdentityIdListener(private val mx: MXBaseBean<*>) : IoTCredentialListener {

    override fun onRefreshIoTCredentialSuccess(ioTCredentialData: IoTCredentialData) {
        Log.i(
            MXIlopHelper::class.java.simpleName,
            "refresh IoTCredentailData success :" + ioTCredentialData + ",\nuser's identityid:" + (mx.data as MXAuth?)?.identityid
        )
        // TextUtils.equals treats two nulls as equal, so nothing is stored then; a null mx.data
        // throws at the !! before any comparison.
        if (!TextUtils.equals(
                (mx.data as MXAuth?)!!.identityid,
                ioTCredentialData.identity
            )
        ) {
            (mx.data as MXAuth?)!!.identityid = ioTCredentialData.identity
            MXIlopHelper.putIdentityId((mx.data as MXAuth?)!!)
        }
    }

    override fun onRefreshIoTCredentialFailed(ioTCredentialManageError: IoTCredentialManageError) {
        Log.i(MXIlopHelper::class.java.simpleName, "refresh IoTCredentailData failed ")
        Log.i(
            MXIlopHelper::class.java.simpleName,
            "error code is:" + ioTCredentialManageError.errorCode
        )
    }
}
