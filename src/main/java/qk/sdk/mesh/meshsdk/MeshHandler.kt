/*
 * Tracks pending mesh messages by key and runs their timeouts on the main looper: addRunnable
 * registers a sender and schedules its timeout, getCallback finds its callback, and removeRunnable
 * drops both. When a timeout fires, a sender with retry set is sent once more and waits again; any
 * other sender is removed and its callback gets MESSAGE_TIMEOUT.
 */
package qk.sdk.mesh.meshsdk

import android.os.Handler
import android.os.Looper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.bean.CommonErrorMsg
import qk.sdk.mesh.meshsdk.bean.MeshMsgSender
import qk.sdk.mesh.meshsdk.callback.BaseCallback
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the messages that wait for a reply, one per key, with their timeouts. A new message under
 * a key replaces the one waiting there.
 */
object MeshHandler {
    private val handler = Handler(Looper.getMainLooper())
    private val senders = ConcurrentHashMap<String, MeshMsgSender>()
    private val timeouts = ConcurrentHashMap<String, Runnable>()

    fun addRunnable(sender: MeshMsgSender) {
        // Cancels the previous sender's timeout under this key, so only the newest one can fire.
        removeRunnable(sender.key)
        senders[sender.key] = sender
        if (sender.timeOut) {
            val runnable = Runnable { onTimeout(sender) }
            timeouts[sender.key] = runnable
            // With timeoutMillis 3000 and retry set, the error comes after about 6000 ms.
            handler.postDelayed(runnable, sender.timeoutMillis)
        }
    }

    fun getCallback(key: String): BaseCallback? = senders[key]?.callback

    fun removeRunnable(key: String) {
        senders.remove(key)
        timeouts.remove(key)?.let { handler.removeCallbacks(it) }
    }

    private fun onTimeout(sender: MeshMsgSender) {
        // A late timeout from a sender that was replaced or removed does nothing.
        if (senders[sender.key] !== sender) return
        if (sender.retry && !sender.retried) {
            sender.retried = true
            MeshHelper.sendMessage(null, sender.dst, sender.message, null)
            handler.postDelayed(timeouts[sender.key] ?: return, sender.timeoutMillis)
        } else {
            removeRunnable(sender.key)
            sender.callback?.onError(CallbackMsg(CommonErrorMsg.MESSAGE_TIMEOUT.code, CommonErrorMsg.MESSAGE_TIMEOUT.msg))
        }
    }
}
