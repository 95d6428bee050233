/*
 * Keeps an in-memory list of iot ids without duplicates. getSharedDevices returns the live list
 * itself, so changes made by callers alter the stored list.
 */
package belderix.sdk.ilop.belderix_component.utils

object SharedDeviceStorage {
    private val sharedDevices = ArrayList<String>()

    fun insert(iotId: String) {
        if (sharedDevices.contains(iotId)) {
            return
        }
        sharedDevices.add(iotId)
    }

    fun getSharedDevices(): ArrayList<String> {
        return sharedDevices
    }
}
