/*
 * Routes every RxJava event to one overridable onFinish callback. onNext passes the item straight
 * through. onError turns the throwable into an error bean with code -1 and a message, delivers it,
 * then disposes. onComplete only disposes. The default onFinish checks the bean's code, so
 * overrides that still want the logout behaviour must call super.
 */
package belderix.sdk.ilop.belderix_component.http.base.subscriber

import android.util.MalformedJsonException

import com.aliyun.iot.aep.sdk.framework.AApplication

import io.reactivex.CompletableObserver
import io.reactivex.observers.DisposableObserver

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.MXBean
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper

import retrofit2.HttpException

abstract class BaseObserver<R : MXBean> : DisposableObserver<R>(), CompletableObserver {
    override fun onStart() {
        super.onStart()
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        // Both bean shapes get the same values because R's concrete type is unknown here; the try
        // block below uses whichever one casts.
        val baseBean = MXBaseBean<Any>()
        val baseListBean: MXBaseListBean<Any> = MXBaseListBean<Any>()
        when (e) {
            is HttpException -> {
                baseBean.code = -1
                // The message holds only the numeric HTTP status; for example, a 404 response
                // gives the message "404".
                baseBean.message = e.code().toString()
                baseListBean.code = -1
                baseListBean.message = e.code().toString()
            }
            is ConnectException, is UnknownHostException, is SSLHandshakeException,
            is MalformedJsonException, is com.google.gson.stream.MalformedJsonException -> {
                baseBean.code = -1
                baseListBean.code = -1
                // Connection, DNS, TLS and malformed-JSON failures all share one localized
                // network-exception string from the application's resources.
                baseBean.message =
                    AApplication.getInstance().resources.getString(com.belderix.bta.component.R.string.component_network_exception)
                baseListBean.message =
                    AApplication.getInstance().resources.getString(com.belderix.bta.component.R.string.component_network_exception)
            }
            is SocketTimeoutException -> {
                baseBean.code = -1
                baseListBean.code = -1
                // Timeouts keep the throwable's own localized message, which may be null.
                baseBean.message = e.localizedMessage
                baseListBean.message = e.localizedMessage
            }
            else -> {
                baseBean.code = -1
                baseListBean.code = -1
                baseBean.message = e.localizedMessage
                baseListBean.message = e.localizedMessage
            }
        }
        // Hand the error on as a single bean, falling back to the list bean
        try {
            // Only a type mismatch on the single bean leads to the list bean; other exceptions
            // thrown inside onFinish propagate.
            onFinish(baseBean as R)
        } catch (e1: ClassCastException) {
            onFinish(baseListBean as R)
        }
        // Disposing after delivery ends the subscription, so this observer receives no further
        // events.
        if (!isDisposed) {
            dispose()
        }
    }

    override fun onNext(t: R) {
        onFinish(t)
    }

    override fun onComplete() {
        if (!isDisposed) {
            dispose()
        }
    }

    open fun onFinish(t: R) {
        // Any other code, including the -1 that onError sets, leaves the default with nothing to
        // do.
        when (t.code) {
            10403 -> {
                // Server code 10403 logs the user out
                MXIlopHelper.logout();
            }
            else -> {
            }
        }
    }
}
