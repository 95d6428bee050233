/*
 * Delivers a list of string-keyed maps as one result.
 */
package qk.sdk.mesh.meshsdk.callback

import java.util.ArrayList
import java.util.HashMap

interface ArrayMapCallback {
    fun onResult(result: ArrayList<HashMap<String, Any>>)
}
