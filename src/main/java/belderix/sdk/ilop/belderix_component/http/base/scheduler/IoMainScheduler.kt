/*
 * Runs subscription on the RxJava io scheduler and delivers results on Android's main thread.
 */
package belderix.sdk.ilop.belderix_component.http.base.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainScheduler<T> : BaseScheduler<T>(Schedulers.io(), AndroidSchedulers.mainThread()) {
}
