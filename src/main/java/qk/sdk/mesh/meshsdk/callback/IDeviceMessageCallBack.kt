/*
 * Hands each incoming device message to the receiver as a string-keyed map.
 */
package qk.sdk.mesh.meshsdk.callback

import java.util.HashMap

//接收设备消息
interface IDeviceMessageCallBack {
    fun onCommand(message: HashMap<String, Any>)
}
