/*
 * Reports an outcome as a single integer code; it has no error method.
 */
package qk.sdk.mesh.meshsdk.callback

interface IntCallback {
    fun onResultMsg(code: Int)
}
