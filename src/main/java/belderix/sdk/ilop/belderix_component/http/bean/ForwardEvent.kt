/*
 * Carries upgrade progress for one iotId with source and target versions; isSuccess and isFailed
 * classify upgradeStatus.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class ForwardEvent(
    val iotId: String,
    val step: Int,
    val upgradeStatus: Int,
    val destVersion: String,
    val srcVersion: String,
    val desc: String,
    val isNotify: Boolean? = null
) {
    // upgradeStatus 4 marks a finished upgrade; 2 and 3 mark failures
    fun isSuccess(): Boolean {
        return upgradeStatus == 4
    }

    /**
     * Any status other than 2, 3 or 4 makes both checks false.
     */
    fun isFailed(): Boolean {
        return upgradeStatus == 2 || upgradeStatus == 3
    }
}
