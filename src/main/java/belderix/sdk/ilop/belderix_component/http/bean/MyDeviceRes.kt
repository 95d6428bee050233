/*
 * Holds a list of device entries together with a Page value.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MyDeviceRes(
    val list: List<MyDeviceBean>,
    val page: Page
)
