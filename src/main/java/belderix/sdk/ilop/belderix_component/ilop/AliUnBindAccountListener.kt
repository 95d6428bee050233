/*
 * Handles the platform account unbind reply: success and failure are logged, then each posts a
 * runnable to the main thread that calls MXIlopHelper.aliLogout, so logout follows either way.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.util.Log
import com.aliyun.alink.linksdk.channel.core.base.AError
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool

internal class AliUnBindAccountListener : IMobileRequestListener {
    override fun onSuccess(result: String?) {
        Log.d("MXIlopHelper", "ali unBindAccount onSuccess")
        ThreadPool.MainThreadHandler.getInstance().post(AliUnBindSuccessRunnable)
    }

    override fun onFailure(error: AError?) {
        // error may be null, which logs "null,null".
        Log.d("MXIlopHelper", "ali unBindAccount onFailure-->" + error?.code + "," + error?.msg)
        ThreadPool.MainThreadHandler.getInstance().post(AliUnBindFailureRunnable)
    }
}
