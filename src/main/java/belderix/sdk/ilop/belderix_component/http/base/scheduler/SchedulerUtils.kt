/*
 * Returns a new io-to-main transformer on each call, typed by the caller's element type.
 */
package belderix.sdk.ilop.belderix_component.http.base.scheduler

object SchedulerUtils {

    fun<T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }

}
