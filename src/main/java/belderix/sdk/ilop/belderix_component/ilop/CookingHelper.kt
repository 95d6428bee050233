/*
 * Exchanges a scanned login ticket for a ScanLoginRes. The ticket goes out as the m_ticket field
 * through the cooking service, and the response is switched back to the main thread by ioToMain
 * before the caller's callback is reached.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.ScanLoginRes

object CookingHelper {
    fun sanlogin(m_ticket:String,callback:ApiDataCallBack<ScanLoginRes>){
        HttpHelper.getCookingService()?.sanlogin(mutableMapOf("m_ticket" to m_ticket))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object :BaseObserver<MXBaseBean<ScanLoginRes>>(){
                override fun onFinish(t: MXBaseBean<ScanLoginRes>) {
                    super.onFinish(t)
                    // A code of 0 counts as success and passes data through; any other code goes
                    // to onFail with the server's code and message.
                    if(t.code==0){
                        callback.onSuccess(t.data)
                    }else {
                        callback.onFail(t.code,t.message)
                    }
                }

            })
    }
}
