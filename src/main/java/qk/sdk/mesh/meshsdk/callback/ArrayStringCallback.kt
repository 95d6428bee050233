/*
 * Receives a list of strings as the single result of an operation.
 */
package qk.sdk.mesh.meshsdk.callback

import java.util.ArrayList

interface ArrayStringCallback {
    fun onResult(result: ArrayList<String>)
}
