/*
 * Holds a single file_url string as an immutable data-class value.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class UploadFileBean(
    val file_url: String,
)
