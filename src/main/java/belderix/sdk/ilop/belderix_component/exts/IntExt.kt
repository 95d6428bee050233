/*
 * Converts an Int to hex text via ByteUtil.intToBytesBig, then bytesToHexString.
 */
package belderix.sdk.ilop.belderix_component.exts

import qk.sdk.mesh.meshsdk.util.ByteUtil

fun Int.createBigAttr() : String {
    return ByteUtil.bytesToHexString(ByteUtil.intToBytesBig(this))
}
