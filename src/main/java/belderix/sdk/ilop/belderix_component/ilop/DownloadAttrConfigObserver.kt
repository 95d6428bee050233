/*
 * Stores the downloaded attribute config and hands it to the mesh SDK's transcoding mapping;
 * nonzero codes and missing data are ignored without any report.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.AttrConfig
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference

internal class DownloadAttrConfigObserver : BaseObserver<MXBaseBean<AttrConfig>>() {

    override fun onFinish(t: MXBaseBean<AttrConfig>) {
        if (t.code == 0) {
            t.data?.attr_config?.let {
                // The same config object goes first to the preference store, then to MeshSDK.
                MxConfigPreference.setProductAttrConfig(it)
                MeshSDK.updateTranscodingMapping(it)
            }
        }
    }

}
