package belderix.sdk.ilop.belderix_component.H5Load.bean

/**
 * Outcome of preparing a product's H5 panel.
 */
class H5Result(val isSuccess: Boolean, val message: String? = null)
