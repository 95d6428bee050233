/*
 * Compares dotted numeric version strings part by part and returns 1 only when the new version is
 * higher.
 */
package com.belderix.bta.page.device.home.detail.view

object OTAVersionUtil {

    /**
     * For example, "1.2.3" against "1.3.0" matches on 1, then finds 2 < 3 and returns 1; "1.3"
     * against "1.2" returns -1.
     */
    fun compare(currentVersion: String, newVersion: String): Int {
        val currentVersionParts = currentVersion.split(".")
        val newVersionParts = newVersion.split(".")
        for (i in currentVersionParts.indices) {
            val currentPart = currentVersionParts[i].toInt()
            val newPart = newVersionParts[i].toInt()
            if (currentPart > newPart) {
                return -1
            } else if (currentPart < newPart) {
                return 1
            }
        }
        // Equal versions also end here with -1. Extra parts that only newVersion has are never
        // read, so "1.2" against "1.2.1" gives -1.
        return -1
    }
}
