/*
 * Takes the list of application key names and starts adding the first one to the node with the
 * given UUID, passing the boolean callback on; an empty list reports false at once.
 */
package qk.sdk.mesh.meshsdk

import qk.sdk.mesh.meshsdk.callback.ArrayStringCallback
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import qk.sdk.mesh.meshsdk.util.LogUtil

class BindAppKeyCallback(private val uuid:String,private val callback: BooleanCallback):ArrayStringCallback{
    override fun onResult(result: ArrayList<String>){
        if (result.size > 0) {
            LogUtil.d(MeshHelper.TAG,"getAllApplicationKey:"+result[0])
            MeshHelper.addApplicationKeyForNode(uuid,result[0],callback)
        } else {
            callback.onResult(false)
        }
    }
}
