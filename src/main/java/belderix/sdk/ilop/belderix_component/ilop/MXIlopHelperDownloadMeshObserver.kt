/*
 * Handles the mesh-config download reply: code 0 passes the whole response to MXIlopHelper to
 * import the config and log in, and any other code posts a failure event instead.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.aliyun.iot.aep.sdk.framework.AApplication
import belderix.sdk.ilop.belderix_component.R
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson

class MXIlopHelperDownloadMeshObserver : BaseObserver<MXBaseBean<MeshJson>>() {
    /**
     * This override does not call super.onFinish before branching.
     */
    override fun onFinish(t: MXBaseBean<MeshJson>) {
        if (t.code == 0) {
            MXIlopHelper.importMeshConfigAndLogin(t)
        } else {
            AApplication.getInstance().let {
                // The event carries the key "FISH_LOGIN_ACT" and a message read from the
                // application's string resources, so the text follows the app's locale.
                MXIlopHelper.postOaEvent(
                    "FISH_LOGIN_ACT",
                    it.resources.getString(R.string.config_load_failed_try_again))
            }
        }
    }
}
