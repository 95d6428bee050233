package belderix.sdk.ilop.belderix_component.H5Load.bean

/**
 * H5 panel package of a product as the server offers it: its version and the zip to download.
 * procuctKey is set by the app to the product the panel is for.
 */
class DevicePanelInfo {
    var version: String? = null
    var url: String? = null
    var procuctKey: String? = null
}
