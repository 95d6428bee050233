/*
 * Describes an offered update version and builds a two-line label showing the current and latest
 * versions.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class OTANewVersion(
    val algorithms: Int,
    val hash: String,
    val oss_url: String,
    val upgrade_type: Int,
    val version: String,
    val remark: String?,
    val current_version: String?,
    val isUpgrading: Boolean = false
){
    fun versionImpl() = "当前版本：" + current_version + "\n最新版本：" + version
}
