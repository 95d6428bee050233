/*
 * Stores the product list from a successful download in two places, the in-memory ProductConfig
 * and a Gson JSON string in MxConfigPreference; any non-zero code leaves both untouched.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.google.gson.Gson
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.data.find.ProductConfig
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference

class MXIlopHelperDownloadMxProductObserver : BaseObserver<MXBaseListBean<MxProduct>>() {
    override fun onFinish(t: MXBaseListBean<MxProduct>) {
        super.onFinish(t)
        if (t.code == 0) {
            // A code-0 reply must carry non-null data, since both !! assertions throw otherwise.
            ProductConfig.setMxProductConfig(t.data!!.list)
            MxConfigPreference.setProductConfigList(Gson().toJson(t.data!!.list))
        }
    }
}
