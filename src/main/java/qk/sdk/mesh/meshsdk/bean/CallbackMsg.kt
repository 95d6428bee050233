package qk.sdk.mesh.meshsdk.bean

/**
 * A result or error code with its message, as passed to the SDK callbacks.
 */
data class CallbackMsg(val code: Int, val msg: String)
