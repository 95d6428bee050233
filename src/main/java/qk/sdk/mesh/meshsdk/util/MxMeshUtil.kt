package qk.sdk.mesh.meshsdk.util

/**
 * Reads the fields of a mesh device UUID laid out as in the Alibaba mesh spec: CID (2 bytes), PID
 * (1), product id (4, low byte first), MAC (6, low byte first), feature flag (1), RFU (2). Dashes
 * in the UUID text are ignored.
 */
object MxMeshUtil {

    /**
     * "A8010171150000..." gives 0x1571 = 5489; text too short for the field gives 0.
     */
    @JvmStatic
    fun getProductIdByUUID(uuid: String?): Int {
        val bytes = uuidBytes(uuid) ?: return 0
        var productId = 0
        for (i in 6 downTo 3) {
            productId = (productId shl 8) or (bytes[i].toInt() and 0xFF)
        }
        return productId
    }

    /**
     * The MAC as "AA:BB:CC:DD:EE:FF", high byte first; "" when the UUID is too short.
     */
    @JvmStatic
    fun getMacAddressIdByUUID(uuid: String?): String {
        val bytes = uuidBytes(uuid) ?: return ""
        return (12 downTo 7).joinToString(":") { ByteUtil.byteToHexString(bytes[it]) }
    }

    private fun uuidBytes(uuid: String?): ByteArray? {
        val hex = uuid?.replace("-", "") ?: return null
        if (hex.length < 26) return null
        return ByteUtil.hexStringToBytes(hex)
    }
}
