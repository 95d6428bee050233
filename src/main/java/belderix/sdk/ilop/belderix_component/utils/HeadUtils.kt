package belderix.sdk.ilop.belderix_component.utils

/**
 * Header byte of a GATT packet: the high nibble tells first/middle/last packet, the low nibble
 * the data type (0 or 1), as in single packets.
 */
object HeadUtils {
    const val headType1 = 0x10
    const val headType2 = 0x20
    const val headType3 = 0x30

    /**
     * The header as two hex characters, e.g. type 1 with headType3 gives "31".
     */
    fun getHeadByte(type: Int, headType: Int): ByteArray =
        String.format("%02X", (headType or (if (type == 0) 0 else 1)) and 0xFF).toByteArray()
}
