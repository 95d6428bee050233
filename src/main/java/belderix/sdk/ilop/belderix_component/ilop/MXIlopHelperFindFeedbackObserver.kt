/*
 * Feeds the feedback-detail list reply into listCallback, choosing onSuccess or onFail only by
 * whether the code is 0.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail

class MXIlopHelperFindFeedbackObserver(private val listCallback: ApiDataCallBack<List<FeedbackDetail>>): BaseObserver<MXBaseListBean<FeedbackDetail>>() {

	override fun onFinish(t: MXBaseListBean<FeedbackDetail>) {
		super.onFinish(t)
		if (t.code == 0) {
			// Example: code 0 with null data yields onSuccess(null); code 5 yields onFail(5,
			// message).
			listCallback.onSuccess(t.data?.list)
		} else {
			listCallback.onFail(t.code, t.message)
		}
	}
}
