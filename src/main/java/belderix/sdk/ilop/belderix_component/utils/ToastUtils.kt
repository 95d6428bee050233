/*
 * Shows toasts on the main thread from any calling thread, using the Components context for both
 * text lookup and display. Plain toasts are shown one after another as usual, while the single
 * variant cancels the toast it showed last and remembers the new one in singleToast.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import belderix.sdk.ilop.belderix_component.http.base.Components

object ToastUtils {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read and written only inside the runnable built by show, which always runs on the main
     * thread.
     */
    private var singleToast: Toast? = null

    fun showToast(msg: String?) {
        show(msg, Toast.LENGTH_SHORT, false)
    }

    fun showToast(@StringRes resId: Int) {
        showToast(Components.getInstance().context.getString(resId))
    }

    /**
     * Replaces the toast shown by the previous call instead of queueing behind it.
     */
    @JvmOverloads
    fun showSingleToast(msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        show(msg, duration, true)
    }

    @JvmOverloads
    fun showSingleToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        showSingleToast(Components.getInstance().context.getString(resId), duration)
    }

    private fun show(msg: String?, duration: Int, single: Boolean) {
        // Null or empty text shows nothing and posts nothing.
        if (msg.isNullOrEmpty()) return
        val action = Runnable {
            val toast = Toast.makeText(Components.getInstance().context, msg, duration)
            if (single) {
                singleToast?.cancel()
                singleToast = toast
            }
            toast.show()
        }
        // Runs at once when already on the main looper, otherwise posts to it so that the Toast is
        // made and shown there.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }
}
