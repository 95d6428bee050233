package belderix.sdk.ilop.belderix_component.utils

object ByteUtils {
    fun byteMerger(bt1: ByteArray, bt2: ByteArray): ByteArray = bt1 + bt2

    fun byteMerger3(bt1: ByteArray, bt2: ByteArray, bt3: ByteArray): ByteArray = bt1 + bt2 + bt3
}
